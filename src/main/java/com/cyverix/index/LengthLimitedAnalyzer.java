/*
 * Lucene analyzer that splits text with ClassicTokenizer, then applies StandardFilter,
 * lower-casing and stop-word removal with the set given to the constructor. FileSearcher passes an
 * empty set, so there no words are removed.
 */
package com.cyverix.index;

import org.apache.lucene.util.Version;

import java.io.IOException;
import java.io.Reader;

public final class LengthLimitedAnalyzer extends org.apache.lucene.analysis.util.StopwordAnalyzerBase {
	
	  /**
	   * Token length limit handed to the tokenizer, both at creation and on reuse.
	   */
	  private int maxTokenLength = 255;

	  // reads the default stop word set; the value is not kept
	  static {
	    org.apache.lucene.analysis.util.CharArraySet stopWordsSet = org.apache.lucene.analysis.core.StopAnalyzer.ENGLISH_STOP_WORDS_SET;
	  }

	  /** Builds an analyzer with the given stop words. */
	  public LengthLimitedAnalyzer(Version matchVersion, org.apache.lucene.analysis.util.CharArraySet stopWords) {
	    super(matchVersion, stopWords);
	  }

	  @Override
	  protected org.apache.lucene.analysis.Analyzer.TokenStreamComponents createComponents(String fieldName, Reader reader) {
	    final org.apache.lucene.analysis.standard.ClassicTokenizer src = new org.apache.lucene.analysis.standard.ClassicTokenizer(matchVersion, reader);
	    src.setMaxTokenLength(maxTokenLength);
	    org.apache.lucene.analysis.standard.StandardFilter tok = new org.apache.lucene.analysis.standard.StandardFilter(matchVersion, src);
	    // Lower-casing runs before the stop filter, so stop words match whatever case they had in
	    // the text.
	    org.apache.lucene.analysis.core.LowerCaseFilter tokenStream = new org.apache.lucene.analysis.core.LowerCaseFilter(matchVersion, tok);
	    org.apache.lucene.analysis.core.StopFilter stopFilter = new org.apache.lucene.analysis.core.StopFilter(matchVersion, tokenStream, stopwords);
	    
	    return new org.apache.lucene.analysis.Analyzer.TokenStreamComponents(src, stopFilter) {
	      @Override
	      protected void setReader(Reader reader) throws IOException {
	        src.setMaxTokenLength(maxTokenLength);
	        super.setReader(reader);
	      }
	    };
	  }
	}
