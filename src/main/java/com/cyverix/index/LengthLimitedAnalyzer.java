package com.cyverix.index;

import d.a.e.f.z0;

import java.io.Reader;

public final class LengthLimitedAnalyzer extends org.apache.lucene.analysis.j.e {
	
	  /**
	   * The source gets this limit both when the stream is built and again on every reset.
	   */
	  private int maxTokenLength = 255;

	  // reads the default stop word set; the value is not kept
	  static {
	    org.apache.lucene.analysis.j.b_2 stopWordsSet = org.apache.lucene.analysis.h.b_2.m;
	  }

	  /** Builds an analyzer with the given stop words. */
	  public LengthLimitedAnalyzer(z0 matchVersion, org.apache.lucene.analysis.j.b_2 stopWords) {
	    super(matchVersion, stopWords);
	  }

	  @Override
	  protected org.apache.lucene.analysis.a_2.c_2 c(String fieldName, Reader reader) {
	    final org.apache.lucene.analysis.i.c_2 src = new org.apache.lucene.analysis.i.c_2(l_2, reader);
	    src.g(maxTokenLength);
	    org.apache.lucene.analysis.i.e tok = new org.apache.lucene.analysis.i.e(l_2, src);
	    org.apache.lucene.analysis.h.a_2 tokenStream = new org.apache.lucene.analysis.h.a_2(l_2, tok);
	    org.apache.lucene.analysis.h.c_2 stopFilter = new org.apache.lucene.analysis.h.c_2(l_2, tokenStream, k);
	    
	    return new org.apache.lucene.analysis.a_2.c_2(src, stopFilter) {
	      @Override
	      protected void b(Reader reader) {
	        // This is reapplied before delegating, so a reused stream keeps the same limit as a
	        // new one.
	        src.g(maxTokenLength);
	        super.b(reader);
	      }
	    };
	  }
	}
