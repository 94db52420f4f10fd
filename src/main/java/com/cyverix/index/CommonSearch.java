/*
 * Finds each place the search entries occur in contentString and records it through the inherited
 * determinePos, then publishes all hits with list2Array. findMatch compiles every entry into one
 * case-insensitive alternation built by getPatternString. findMatch_stem instead reads the text
 * word by word, stems each run of a-z letters and compares it with the terms, following multi-word
 * terms as phrases. If any entry contains CJK, findMatch_stem falls back to a literal regex over
 * the CJK entries.
 */
package com.cyverix.index;

import android.app.Activity;

import com.cyverix.main.TextApp;
import com.cyverix.tools.ArrayUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonSearch extends ShowBase {
	private String[] searching;
	private Stemmer lemm;
    /**
     * Holds the current run of lowercase a-z letters; it doubles when a longer run fills it.
     */
    private char[] charr = new char[100]; // Buffer for stemmer
    private int buflen = 0; // buflen used by stemmer
    
    public <T>CommonSearch(String[] searching, T object, Activity activity) {
        super(object);
        this.activity = activity;
        this.searching = searching;
    }

    /**
     * Leaves contentString null, so both find methods return at once unless the public field is
     * set first.
     */
    public <T>CommonSearch(String[] searching) {
    	super();
    	this.searching = searching;
    }
    
    public void findMatch() {
    	if(contentString == null) return;

        String patternString = getPatternString();
        Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(contentString);

        while (matcher.find()) {
            // 处理匹配到的内容
            try {
            	// A Latin term's match may include one CJK character on either side, and
            	// getHighlightRange trims it so the hit covers the term alone.
            	int[] hr = getHighlightRange(matcher);
                determinePos(hr[0], hr[1], contentString.length());
            } catch (Exception e) {
                // 处理处理过程中的异常
                e.printStackTrace();
            }
        }
        list2Array();
    }

    public void findMatch_stem() {
    	lemm = new Stemmer();
    	if(contentString == null) return;

    	int len= contentString.length(); lemm.reset();

    	String checkedRegex;
    	String temp = "";
    	boolean isCJK = false;
    	ArrayList<String[]> al1 = new ArrayList<String[]>();
    	for (int j = 0; j < searching.length; j++) {
 			checkedRegex = searching[j];

 			// quoted
 			Matcher regMatches = Pattern.compile("^\\\"(.+)\\\"$").matcher(checkedRegex);
 			if(regMatches.find()){
 				checkedRegex = regMatches.group(1);
 			}

 			// Once any entry contains CJK, the branch below searches only the CJK entries and
 			// returns before al1 is read.
 			if(TextApp.containsCjk(checkedRegex)){// match cjk
         		temp += Pattern.quote(checkedRegex) + "|";
				isCJK = true;
			}else{
	        	// Splitting on runs of non-word characters turns an entry such as "new york" into
	        	// two terms, which the scan below matches as a phrase.
	        	String[] split = checkedRegex.split("\\W+");
	        	al1.add(new FileSearcher().normalizeTerms(split));
			}
		}

    	if(isCJK){
        	Pattern pattern = Pattern.compile(temp.replaceAll("\\|$", ""), Pattern.CASE_INSENSITIVE);
        	Matcher matcher = pattern.matcher(contentString);
        	while (matcher.find()) {
                try {
                	determinePos(matcher.start(), matcher.end(), contentString.length());
    			} catch (Exception e1) {
    				System.out.println("中文處理錯誤!");
    			}

                if (al.size() > 0) {
                	super.subAlist = ArrayUtils.toArray(al);
                }
             }
        	list2Array();
        	return;
    	}

    	// matchIdx[n]: index of the next term of multi-word search n; tmpStartIdx[n]: start of that phrase
    	int i;
    	int[] matchIdx = new int[al1.size()], tmpStartIdx = new int[al1.size()];

    	// A word is checked when a non-letter follows it; a space is read past the end, so a word
    	// that ends contentString is compared too.
    	for ( i=0; i<=len;) {
    		char ch = i < len ? Character.toLowerCase(contentString.charAt(i)) : ' '; i++;
    		if('z'>=ch&&ch>='a'){
        		if (this.buflen == charr.length) charr = java.util.Arrays.copyOf(charr, charr.length * 2);
        		charr[this.buflen++]=ch;
    		} else {
        		if (this.buflen>0) {

        			// i has already moved past the delimiter, so the word starts at i - buflen - 1
        			// and ends at the delimiter at i - 1. E.g. "ab," with the comma at 2 gives i =
        			// 3, pos = 0 and endPos = 2.
        			int pos = i - this.buflen - 1;
        			// Only a phrase not yet in progress takes this word as its possible start; a
        			// phrase already under way keeps the position of its first word.
        			for (int n=0; n<al1.size(); n++) if( matchIdx[n] == 0 ) {
        				tmpStartIdx[n] = i - this.buflen - 1;
        			}
        			int endPos = i - 1;

        			lemm.add(charr, this.buflen);

        			String stemmed = lemm.toString();
        			for (int n=0; n<al1.size(); n++) {
        				String[] terms = al1.get(n);
        				// Each multi-word term keeps its own matchIdx. A mismatch restarts the
        				// phrase, unless the word equals the first term, which starts a new
        				// phrase.
        				if(terms.length>1 ){
        					if (stemmed.equalsIgnoreCase(terms[matchIdx[n]])) {
        						matchIdx[n]++;
        						if(matchIdx[n] == terms.length) {
        		                    // With terms {new, york} on "in new york", and the Stemmer
        		                    // returning these words unchanged, "new" sets tmpStartIdx to 3
        		                    // and matchIdx to 1. "york" then brings matchIdx to 2, so the
        		                    // hit spans 3 to 11.
        		                    determinePos(tmpStartIdx[n], endPos, contentString.length());
        		                    matchIdx[n] = 0;
        						}
        					} else if (stemmed.equalsIgnoreCase(terms[0])) {		// match the first searching term
        						tmpStartIdx[n] = i - this.buflen - 1;
        						matchIdx[n] = 1;
        					} else {
        						matchIdx[n] = 0;
        					}
        				}else{
        					if (stemmed.equalsIgnoreCase(terms[0])) {		// match the first searching term
        						determinePos(pos, endPos, contentString.length());
        					}
        				}
        			}
        			this.buflen=0; lemm.reset();
        		}
        	}
    	}
    	list2Array();
    }

    /**
     * Walks the capture groups in order. A non-empty CJK group seen before any non-CJK group is
     * the leading neighbour, and one seen after it is the trailing neighbour. For "abc" in "中abc文"
     * the groups are 中, abc and 文, so the range shrinks by one at each end. With one non-empty
     * group the full match is kept.
     */
    public int[] getHighlightRange(Matcher matcher) {
        int start = matcher.start();
        int end = matcher.end();
        int startOffset = 0;
        int endOffset = 0;
        boolean isCJK = true;
        
        int groupCount = matcher.groupCount();
        int matchedGroupNum = 0;
        
        // 遍歷捕獲組
        for (int i = 1; i <= groupCount; i++) {
            if (matcher.group(i) != null && !matcher.group(i).equals("")) {
            	if(TextApp.containsCjk(matcher.group(i))){
            		 if (isCJK) {
            			 startOffset = 1;
            		 }else{
            			 endOffset = 1;
            		 }
            	}else{
            		isCJK = false;
            	}
            	matchedGroupNum++;
            }
        }
        if(matchedGroupNum > 1){
        	start = matcher.start() + startOffset;
        	end = matcher.end() - endOffset;
        }
        return new int[] {start, end};
    }
    
    public String getPatternString(){
    	String temp = "";
    	for (String checkedRegex:searching) {
        	if(checkedRegex.equals("")) continue;

 			// quoted
 			Matcher regMatches = Pattern.compile("^\\\"(.+)\\\"$").matcher(checkedRegex);
 			if(regMatches.find()){
 				String quotedST = regMatches.group(1);
 				// The words of a quoted phrase are joined by the same separator class with +, so
 				// any run of spaces or listed punctuation may stand between them.
 				String[] split = quotedST.split("[ \\[\\]\\\\\\-+,.~!@#$%^&()={}|:;*/\"]+");
 				String temp2 = "";
 				for (String w: split) {
 					if(!w.equals(""))
 						temp2 += w +"[ \\[\\]\\\\\\-+,.~!@#$%^&()={}|:;*/\"]+";
				}
 				if(!TextApp.containsCjk(temp2))
 					temp += "(\\b|[\\u0800-\\uffff])(" + temp2.replaceAll("[ \\[\\]\\\\\\-+,.~!@#$%^&()={}|:;*/\"]+$", "") + ")(\\b|[\\u0800-\\uffff])|";
 				else
 					temp += temp2.replaceAll("[ \\[\\]\\\\\\-+,.~!@#$%^&()={}|:;*/\"]+$", "") + "|";
 			}
			else{
		        if(!TextApp.containsCjk(checkedRegex))
		        	temp += "([\\u0800-\\uffff]|\\b)(" + checkedRegex.replaceAll("\\*$", "[\\\\p{IsLatin}_'0-9]*").replaceAll("\\?$", "[\\\\p{IsLatin}_'0-9]?") + ")([\\u0800-\\uffff]|\\b)|";
		        else
		        	temp += checkedRegex + "|";
			}
		};
		
		return temp.replaceAll("\\|$", "");
    }
}
