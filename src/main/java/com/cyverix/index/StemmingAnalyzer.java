package com.cyverix.index;

import org.apache.lucene.analysis.snowball.SnowballFilter;
import org.apache.lucene.util.Version;
import org.tartarus.snowball.ext.PorterStemmer;

import java.io.IOException;
import java.io.Reader;

/**
 * LengthLimitedAnalyzer's chain with Porter stemming at its end, for the stem index and its
 * queries. Stemmer stems with the same Porter stemmer, so highlighted words match the index terms.
 */
public final class StemmingAnalyzer extends org.apache.lucene.analysis.util.StopwordAnalyzerBase {

	  private int maxTokenLength = 255;

	  /** Builds an analyzer with the given stop words. */
	  public StemmingAnalyzer(Version matchVersion, org.apache.lucene.analysis.util.CharArraySet stopWords) {
	    super(matchVersion, stopWords);
	  }

	  @Override
	  protected org.apache.lucene.analysis.Analyzer.TokenStreamComponents createComponents(String fieldName, Reader reader) {
	    final org.apache.lucene.analysis.standard.ClassicTokenizer src = new org.apache.lucene.analysis.standard.ClassicTokenizer(matchVersion, reader);
	    src.setMaxTokenLength(maxTokenLength);
	    org.apache.lucene.analysis.standard.StandardFilter tok = new org.apache.lucene.analysis.standard.StandardFilter(matchVersion, src);
	    org.apache.lucene.analysis.core.LowerCaseFilter tokenStream = new org.apache.lucene.analysis.core.LowerCaseFilter(matchVersion, tok);
	    org.apache.lucene.analysis.core.StopFilter stopFilter = new org.apache.lucene.analysis.core.StopFilter(matchVersion, tokenStream, stopwords);
	    SnowballFilter stemFilter = new SnowballFilter(stopFilter, new PorterStemmer());

	    return new org.apache.lucene.analysis.Analyzer.TokenStreamComponents(src, stemFilter) {
	      @Override
	      protected void setReader(Reader reader) throws IOException {
	        src.setMaxTokenLength(maxTokenLength);
	        super.setReader(reader);
	      }
	    };
	  }
}
