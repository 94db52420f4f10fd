package com.cyverix.index;

import org.tartarus.snowball.ext.PorterStemmer;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Porter stemmer for query terms and document words. It hands on to the same Porter stemmer that
 * StemmingAnalyzer runs at index time, on the word lowercased as the index is, so both stem alike.
 */
public class Stemmer {
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}]+");

	private final PorterStemmer porter = new PorterStemmer();
	private final StringBuilder word = new StringBuilder();

	/** Clears the word, ready for the next add. */
	public void reset() {
		word.setLength(0);
		porter.setCurrent("");
	}

	/** Appends wLen chars of w to the word and stems it; toString then gives the stem. */
	public void add(char[] w, int wLen) {
		word.append(w, 0, wLen);
		porter.setCurrent(word.toString().toLowerCase(Locale.ROOT));
		porter.stem();
	}

	/** Stems the first wLen chars of w alone; toString then gives the stem. */
	public void stem(char[] w, int wLen) {
		reset();
		add(w, wLen);
	}

	/** Stems every word of the text and keeps operators, quotes, wildcards and spaces. */
	public String stemText(String text) {
		StringBuffer sb = new StringBuffer();
		Matcher m = WORD.matcher(text);
		while (m.find()) {
			String w = m.group();
			if (!w.equals("AND") && !w.equals("OR") && !w.equals("NOT")) {
				stem(w.toCharArray(), w.length());
				w = toString();
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(w));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	public String toString() {
		return porter.getCurrent();
	}
}
