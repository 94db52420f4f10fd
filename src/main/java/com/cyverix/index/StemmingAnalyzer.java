package com.cyverix.index;

import org.apache.lucene.analysis.snowball.SnowballFilter;
import org.apache.lucene.util.Version;
import org.tartarus.snowball.ext.PorterStemmer;

import java.io.Reader;

/**
 * LengthLimitedAnalyzer's chain with Porter stemming at its end, for the stem index and its
 * queries. Stemmer stems with the same Porter stemmer, so highlighted words match the index terms.
 */
public final class StemmingAnalyzer extends org.apache.lucene.analysis.util.StopwordAnalyzerBase {

	  private final LengthLimitedAnalyzer chain;

	  /** Builds an analyzer with the given stop words. */
	  public StemmingAnalyzer(Version matchVersion, org.apache.lucene.analysis.util.CharArraySet stopWords) {
	    super(matchVersion, stopWords);
	    chain = new LengthLimitedAnalyzer(matchVersion, stopWords);
	  }

	  @Override
	  protected org.apache.lucene.analysis.Analyzer.TokenStreamComponents createComponents(String fieldName, Reader reader) {
	    org.apache.lucene.analysis.Analyzer.TokenStreamComponents components = chain.createComponents(fieldName, reader);
	    return new org.apache.lucene.analysis.Analyzer.TokenStreamComponents(components.getTokenizer(),
	        new SnowballFilter(components.getTokenStream(), new PorterStemmer()));
	  }
}
