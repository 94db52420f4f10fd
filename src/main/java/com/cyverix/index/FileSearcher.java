/*
 * Turns typed search text into query parser syntax, picks a range or common search object for
 * display, and runs Lucene queries over a content index and a filename index, turning hits into
 * SearchResult rows. search() picks the index directories from the "dc"/"dn" preferences, calls
 * searchIndex for each, and refills the shared results list with content hits first. searchIndex
 * parses the query over two fields, counts per-document occurrences of matching terms, and removes
 * index entries whose file is gone. The analyzer preference ("0" or "1") decides wildcard
 * appending, the content index directory, the analyzer and stemming throughout.
 */
package com.cyverix.index;

import android.app.Activity;

import app.dialog.MoreSearchDialog;

import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;

import org.apache.lucene.index.DocsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.util.BytesRefIterator;
import org.apache.lucene.util.Version;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiTermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.ScoreDoc;

public class FileSearcher {

	/**
	 * Cleared and refilled by each search() call; callers read hits from here after it returns.
	 */
	public ArrayList<SearchResult> results;
	public ArrayList<SearchResult> pendingResults;

	public FileSearcher() {
		results = new ArrayList<SearchResult>();
		pendingResults = new ArrayList<SearchResult>();
	}

	// Rewrites the user's input into query parser syntax; returns null if part of it cannot be parsed
	public String toLuceneQuery(String input) {

		// The wildcard is only appended under analyzer "0", so with "1" unquoted terms are never
		// turned into prefix queries.
		String wildcardChar = "";
		if (MainActivity.app.prefStore.defaultAnalyzer.equals("0"))
			wildcardChar = "*";

		String str = input;
		// The symbols are only translated when surrounded by spaces; "a&b" parses "a", leaves "&b"
		// unmatched and makes the method return null.
		str = str.replace(" & ", " AND ");
		str = str.replace(" | ", " OR ");
		str = str.replace(" ~ ", " NOT ");

		StringBuffer queryText = new StringBuffer();
		boolean termLoaded = true;
		// Each pass tries the four groups in order against the start of the remaining text and
		// consumes what matched; the loop ends when no group matches.
		while (termLoaded) {
			termLoaded = false;
			// group 1: boolean & parenthesis
			Pattern p = Pattern.compile("^\\s*(((AND|OR|NOT)\\b)|([()]))");
			Matcher m = p.matcher(str);
			while (m.find()) {
				termLoaded = true;
				queryText.append(m.group(0));
				// The appended match keeps its leading whitespace, so tokens stay separated in the
				// output while removeStart drops them from the input.
				str = org.apache.commons.lang3.StringUtils.removeStart(str, m.group(0));
			}
			// group 2: range search term
			if (!termLoaded) {
				// The greedy .* runs to the last quote before ~N, so "a" "b"~2 is taken as one
				// proximity term.
				p = Pattern.compile("^\\s*(\".*\"~\\d{1,3})");
				m = p.matcher(str);
				while (m.find()) {
					termLoaded = true;
					queryText.append(m.group(0));
					str = org.apache.commons.lang3.StringUtils.removeStart(str, m.group(0));
				}
			}
			// group 3: quoted term
			if (!termLoaded) {
				p = Pattern.compile("^\\s*\"(.*?)\"");
				m = p.matcher(str);
				while (m.find()) {
					// special characters, asterisks included, are replaced by spaces inside the quotes
					String q = m.group(1).replaceAll(
							"[-+,?.~!@#$%^&()={}|:;\"\\*/]+", " ");
					queryText.append("\"" + q + "\"");
					str = org.apache.commons.lang3.StringUtils.removeStart(str, m.group(0));
					termLoaded = true;
				}
			}
			// group 4: unquoted term
			if (!termLoaded) {
				// Word characters, apostrophes and the two listed code points form an unquoted
				// term.
				p = Pattern.compile("^\\s*([\\w'\\u0f0b\\u0f0d]+)");
				m = p.matcher(str);
				while (m.find()) {
					String s = m.group(0);
					if (!TextApp.containsCjk(s)) {
						// Non-CJK terms are lower-cased, and those longer than three characters
						// get the wildcard: "Search" becomes search* and "cat" stays cat.
						if (m.group(0).trim().length() > 3) {
							queryText.append(m.group(0).toLowerCase());
							queryText.append(wildcardChar);
						} else {
							queryText.append(m.group(0).toLowerCase());
						}
					} else {
						// CJK terms are quoted as a phrase, neither lower-cased nor wildcarded.
						queryText.append("\"" + m.group(0) + "\"");
					}
					str = org.apache.commons.lang3.StringUtils.removeStart(str, m.group(0));
					termLoaded = true;
				}
			}
		}
		// Any leftover non-blank text means some part matched no group.
		if (str.trim().length() > 0)
			return null;
		return queryText.toString();
	}

	/**
	 * Builds the search object from the query: a query that is exactly "words"~N with at least two
	 * words becomes a RangeSearch with distance N, anything else a CommonSearch over splitTerms.
	 * One of the two branches always runs, and findMatch_stem or findMatch is called before
	 * returning.
	 */
	public <T> ShowBase createSearch(T parent, String query, Activity activity) {
		ShowBase s = null;
		boolean isRangeQuery = false;
		boolean isCommonQuery = false;
		String plainQuery = query.replace("(", " ").replace(")", " ");
		String p1 = "^\\\"(.+)\\\"~(\\d{1,3})$";
		Pattern patRange = Pattern.compile(p1);
		String[] terms = null;
		String[] searchTerms = null;
		String distance = null;
		if (plainQuery == null || plainQuery.equals(""))
			plainQuery = "aabbccffasdk";
		Matcher matcher = patRange.matcher(plainQuery);

		if (matcher.find()) {
			isRangeQuery = true;
			// "new york"~3 splits into new and york with distance 3; "york"~3 has one word and
			// falls back to a common search on york.
			searchTerms = matcher.group(1).split("\\W+");
			distance = matcher.group(2);
			if (searchTerms.length < 2) {
				plainQuery = searchTerms[0];
				isRangeQuery = false;
			}
		}
		if (!isRangeQuery) {
			isCommonQuery = true;
			terms = splitTerms(plainQuery);

		}

		if (isRangeQuery) {
			searchTerms = normalizeTerms(searchTerms);
			RangeSearch rs = new RangeSearch(searchTerms, distance, parent, activity);
			s = rs;
			// Preferences are handed over before findMatch so the search object has them when
			// matching.
			rs.set_shareSp(MainActivity.app.prefStore.prefs);
			if (MainActivity.app.prefStore.defaultAnalyzer.equals("1"))
				rs.findMatch_stem();
			else
				rs.findMatch();
		}

		if (isCommonQuery) {
			CommonSearch cs = new CommonSearch(terms, parent, activity);
			s = cs;
			s.set_shareSp(MainActivity.app.prefStore.prefs);
			if (MainActivity.app.prefStore.defaultAnalyzer.equals("1"))
				cs.findMatch_stem();
			else
				cs.findMatch();
		}
		return s;
	}

	public String[] splitTerms(String queryString) {
		// Matches a quoted phrase, taken lazily, or a word with an optional trailing asterisk:
		// cat* AND "big dog" gives cat* and "big dog".
		Pattern p = Pattern.compile("(\\\"(.+?)\\\")|([\\w']+\\*?)");
		Matcher m = p.matcher(queryString);
		String terms = "";
		while (m.find()) {
			// Only the whole keywords are left out; "NO" or "A" stays a term.
			if (!m.group(0).matches("AND|OR|NOT"))
				terms += m.group(0) + ",";
		}
		// split drops the trailing empty string after the last comma; with no term it gives one
		// empty term.
		return terms.split(",");
	}

	/**
	 * Runs the query over one or both indexes and returns the number of hits now in results.
	 */
	public int search(String queryString, boolean andQuery) throws IOException, ParseException {

		File indexRoot = null;
		if (MainActivity.app.prefStore.defaultAnalyzer.equals("0")) {
			indexRoot = MainActivity.app.prefStore.indexDir;
		} else
			indexRoot = MainActivity.app.prefStore.stemIndexDir;

		results.clear();

		ArrayList<SearchResult> filenameHits = new ArrayList<SearchResult>();
		ArrayList<SearchResult> contentHits = new ArrayList<SearchResult>();

		int dc = MainActivity.app.prefStore.prefs.getInt("dc", 0);
		int dn = MainActivity.app.prefStore.prefs.getInt("dn", 0);

		// Both indexes are searched when dc and dn are equal at 0 or 1; otherwise dc == 1 selects
		// content only and any other dc selects filenames only.
		if ((dc == 0 && dn == 0) || (dc == 1 && dn == 1)) {
			contentHits = searchIndex(queryString, andQuery, indexRoot);
			filenameHits = searchIndex(queryString, andQuery, MainActivity.app.prefStore.fileIndexDir);
		} else {
			if (dc == 1)
				contentHits = searchIndex(queryString, andQuery, indexRoot);
			else
				filenameHits = searchIndex(queryString, andQuery, MainActivity.app.prefStore.fileIndexDir);
		}

		results.addAll(contentHits);
		results.addAll(filenameHits);

		return results.size();
	}

	/**
	 * Holds every field as display-ready text, with score, count and rank already formatted by
	 * searchIndex.
	 */
	public static class SearchResult implements Serializable {
		public String filename;
		public String title;
		public String author;
		public String path;
		public String percent;
		public String matchCount;
		public String rank;
		public String modified;
		public String size;
		public String type;

		public SearchResult(String theFileName, String theTitle, String theAuthor, String thePath, String thePercent,
				String theMatchCount, String theRank, String theModified, String theSize, String theType) {
			filename = theFileName;
			title = theTitle;
			author = theAuthor;
			path = thePath;
			percent = thePercent;
			matchCount = theMatchCount;
			rank = theRank;
			modified = theModified;
			size = theSize;
			type = theType;
		}
	}

	/**
	 * Pairs a result with a text; both are set once and only read afterwards.
	 */
	public static class ResultEntry {
		private SearchResult result;
		private String text;

		public ResultEntry(SearchResult result, String text) {
			this.result = result;
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public SearchResult getResult() {
			return result;
		}
	}

	/**
	 * Returns an empty list when the index cannot be opened, nothing matches, or wildcard
	 * expansion exceeds the clause limit.
	 */
	public ArrayList<SearchResult> searchIndex(String queryString, boolean andQuery, File theIndexRoot) throws IOException, ParseException {

		FileIndexer indexer = new FileIndexer();
		ArrayList<SearchResult> results_vector = new ArrayList<SearchResult>();

		DirectoryReader ir = FileIndexer.openIndexReader(theIndexRoot);
		if (ir == null)
			return results_vector;

		IndexSearcher is = new IndexSearcher(ir);
		try {

			org.apache.lucene.analysis.util.StopwordAnalyzerBase analyzer;
			// The filename index is always queried with the non-stemming analyzer; only the
			// content index under "1" uses stemming.
			if (MainActivity.app.prefStore.defaultAnalyzer.equals("0") ||
					(MainActivity.app.prefStore.defaultAnalyzer.equals("1") && theIndexRoot.equals(MainActivity.app.prefStore.fileIndexDir)))
				analyzer = new LengthLimitedAnalyzer(Version.LUCENE_47, org.apache.lucene.analysis.util.CharArraySet.EMPTY_SET);
			else
				analyzer = new StemmingAnalyzer(Version.LUCENE_47, org.apache.lucene.analysis.util.CharArraySet.EMPTY_SET);

			// Each term is searched in both fields, and the default operator decides whether
			// space-separated terms must all match (AND) or any may (OR).
			String[] fields = { "contents", "filecontents" };
			org.apache.lucene.queryparser.classic.QueryParserBase qp = new org.apache.lucene.queryparser.classic.MultiFieldQueryParser(Version.LUCENE_47, fields, analyzer);
			if (andQuery)
				qp.setDefaultOperator(org.apache.lucene.queryparser.classic.QueryParser.Operator.AND);
			else
				qp.setDefaultOperator(org.apache.lucene.queryparser.classic.QueryParser.Operator.OR);
			// Wildcard and prefix terms are expanded into scored boolean clauses so their hits are
			// ranked; a broad expansion can throw TooManyClauses, caught below.
			qp.setMultiTermRewriteMethod(MultiTermQuery.SCORING_BOOLEAN_QUERY_REWRITE);
			Query query = qp.parse(queryString);

			// The limit is stored as a string and parsed with Integer.valueOf, so a non-numeric
			// value throws NumberFormatException.
			String maxCount = MainActivity.app.prefStore.prefs.getString("result_cnt", "1000");

			TopDocs h = null;

			try {
				h = is.search(query, null, Integer.valueOf(maxCount));
				if (h.scoreDocs.length == 0) {
					return results_vector;
				}
			} catch (org.apache.lucene.search.BooleanQuery.TooManyClauses e) {
				return results_vector;
			}

			org.apache.lucene.util.Bits liveDocs = MultiFields.getLiveDocs(ir);

			// The whole query text, stemmed under "1" and stripped of outer quotes, becomes one
			// wildcard pattern: * and ? act as wildcards and every other character must match a
			// single term literally.
			String phrase = queryString;
			if (MainActivity.app.prefStore.defaultAnalyzer.equals("1")) {
				Stemmer stemmer = new Stemmer();
				phrase = stemmer.stemText(queryString);
			}
			phrase = org.apache.commons.lang3.StringUtils.strip(phrase, "\"");

			// count, per document, the occurrences of the indexed terms matching the phrase
			org.apache.lucene.util.automaton.Automaton q = WildcardQuery.toAutomaton(new Term("contents", phrase));
			org.apache.lucene.util.automaton.CompiledAutomaton filter2 = new org.apache.lucene.util.automaton.CompiledAutomaton(q);

			Terms contextTerms = MultiFields.getFields(ir).terms("contents");

			// Maps a document id to the summed frequency of all matching terms: "search" twice
			// plus "searches" once gives 3, shown as "(3)".
			Map<Integer, Integer> DocFreq = new HashMap<Integer, Integer>();

			if (contextTerms != null) {
				BytesRefIterator matchTerms = filter2.getTermsEnum(contextTerms);
				org.apache.lucene.util.BytesRef item = null;
				// A second enumerator over "contents" seeks each matched term to reach its
				// postings; passing liveDocs skips deleted documents.
				TermsEnum termsEnum = MultiFields.getTerms(ir, "contents").iterator(null);

				while ((item = matchTerms.next()) != null) {
					if (termsEnum.seekExact(item)) {
						DocsEnum docsEnum = termsEnum.docs(liveDocs, null);

						if (docsEnum != null) {
							int doc;
							// Integer.MAX_VALUE marks the end of the documents
							while ((doc = docsEnum.nextDoc()) != Integer.MAX_VALUE) {
								Integer freq = DocFreq.get(doc);
								if (freq != null) {
									DocFreq.put(doc, freq + docsEnum.freq());
								} else {
									DocFreq.put(doc, docsEnum.freq());
								}
							}
						}
					}
				}
			}
			// Hits arrive in score order; the rank is i+1 padded to three characters, so the first
			// is "  1".
			for (int i = 0; i < h.scoreDocs.length; i++) {
				ScoreDoc sd = h.scoreDocs[i];
				int docId = sd.doc;
				org.apache.lucene.document.Document gd = is.doc(docId);

				String fPath = gd.get("filename");
				String mDate = gd.get("modified");
				String fSize = gd.get("file_size");

				String fileName = fPath.substring(fPath.lastIndexOf(File.separator) + 1);
				String title = gd.get("title");
				String author = gd.get("author");
				String indextype = gd.get("indextype");
				String absfilePath = fPath.substring(0, fPath.lastIndexOf(File.separator));
				String scores = "";
				String freq = "";
				// Count and score stay blank for documents with no counted term, so a score only
				// appears next to a count.
				if (contextTerms == null || DocFreq.get(docId) == null) {
					freq = "";
					scores = "";
				} else {
					freq = "(" + DocFreq.get(docId) + ")";
					// The score is scaled to a percentage with one decimal, rounding half up:
					// 0.12345 becomes 12.3.
					scores = Double.toString(new BigDecimal((double) sd.score * 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
				}
				String rankSeq = String.format(Locale.getDefault(), "%3d", i + 1);

				String thisFile = absfilePath + "/" + fileName;
				File f = new File(thisFile);
				// Hits for missing files are dropped after the rank is computed, so shown ranks
				// can have gaps.
				if (f.exists()) {
					// With preference dt at 0, hits in directories that isThumbnailPath reports
					// are skipped; otherwise every existing file is kept.
					boolean thumb_matchRequired = (MainActivity.app.prefStore.prefs.getInt("dt", 0) == 0) ? true : false;
					int findThumb = 0;
					if (thumb_matchRequired)
						findThumb = MoreSearchDialog.isThumbnailPath(absfilePath) ? 1 : 0;
					if (findThumb == 0) {
						if (indextype.equals("fn")) {
							// Filename-index entries are relabelled "fo" when the path is a
							// directory.
							indextype = f.isDirectory() ? "fo" : "fn";
						}
						results_vector.add(new SearchResult(fileName, title, author, absfilePath, scores, freq, rankSeq,
								mDate, fSize, indextype));
					}
				} else {
					// the file no longer exists: remove it from the index
					indexer.setHost(null);
					indexer.removeFromIndex(absfilePath + "/" + fileName, false);
				}
			}

			return results_vector;
		} finally {
			// Runs on every path after the reader opened, early returns and exceptions included.
			ir.close();
		}
	}

	/**
	 * Under analyzer "1", stems each term into a new array; otherwise returns the same array
	 * unchanged.
	 */
	String[] normalizeTerms(String[] terms) {
		Stemmer stemmer = new Stemmer();
		String normalizedTerms[] = new String[terms.length];
		if (MainActivity.app.prefStore.defaultAnalyzer.equals("1")) {
			for (int i = 0; i < terms.length; i++) {
				stemmer.stem(terms[i].toCharArray(), terms[i].length());
				normalizedTerms[i] = stemmer.toString();
			}
			return normalizedTerms;
		} else
			return terms;
	}
}
