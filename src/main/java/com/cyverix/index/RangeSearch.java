/*
 * Finds places where every search term occurs within a few words of the others, records each
 * through the inherited determinePos and publishes them with list2Array. nearbyCnt, the requested
 * distance plus the number of terms, sets the window size in words. findMatch anchors on each
 * whole-word occurrence of the first term, cuts a window of words around it and checks that all
 * terms are in it. findMatch_stem slides a window of the last nearbyCnt stemmed words through the
 * text and keeps a flag per term in searchingSum.
 */
package com.cyverix.index;

import android.app.Activity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RangeSearch extends ShowBase {
	private String[] searching;
	private int nearbyCnt;
	/**
	 * One flag per search term, set to 1 while that term is inside the current stem window; a hit
	 * is recorded when all flags are 1.
	 */
	private int[] searchingSum;
	
    public <T>RangeSearch(String[] searching, String nearbyCount, T object, Activity activity) {
        super(object);
        this.activity = activity;
        this.searching = searching;
        // A non-numeric count throws NumberFormatException. E.g. "2" with two terms gives 4.
        nearbyCnt = Integer.parseInt(nearbyCount)+searching.length;
        searchingSum = new int[searching.length];
        for (int i = 0; i < searchingSum.length; i++) {
    		searchingSum[i] = 0;
    	}
	}

    public void findMatch() {
    	if(contentString == null) return;

        Pattern pattern = Pattern.compile("\\b" + Pattern.quote(this.searching[0]) + "\\b", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(contentString);

        while (matcher.find()) {
        	// 找到匹配项的起始位置
            int start = matcher.start();

            // 向左查找前面的单词
            int count = 0;
            boolean preIsSpace = false;
            int i;
            // Counts a word each time the scan enters a run of digits, ASCII letters or
            // apostrophes. It stops at the separator left of the nearbyCnt-th word, so startIndex
            // is that word's first character, or 0 when fewer words precede.
            for (i = start - 1; i >= 0; i--) {
                char c = this.contentString.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')|| c == '\'') {
                    if( preIsSpace == false ){
                    	   count++;
                    	   preIsSpace = true;
                    }
                }else{
                    preIsSpace = false;
                }
                if(count == nearbyCnt && preIsSpace == false) break;
            }

            int startIndex = i + 1;
            
        	// 向右查找后面的单词
            count = 0;
            preIsSpace = false;
            // The scan starts on the match itself, so the match counts as one word. It stops at
            // the separator after nearbyCnt more words, or at the end of the text.
            for (i = start;	i < this.contentString.length(); i++) {
                char c = this.contentString.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'') {
                    if( preIsSpace == false ){
                    	   count++;
                    	   preIsSpace = true;
                    }
                }else{
                    preIsSpace = false;
                }
                if(count == nearbyCnt + 1 && preIsSpace == false) break;
            }

            int endIndex = i;

            String tmpobjString = this.contentString.substring(startIndex, endIndex);
            
            // 分割字符串
            String pattern2String = "\\w+";
            // \w treats underscore as a letter and apostrophe as a break, unlike the scans above.
            Pattern pattern2 = Pattern.compile(pattern2String);
            Matcher matcher2 = pattern2.matcher(tmpobjString);
            
            
            ArrayList<String> list = new ArrayList<String>();
            ArrayList<Integer> listStart = new ArrayList<Integer>();
            ArrayList<Integer> listEnd = new ArrayList<Integer>();

            while (matcher2.find()) {
                String word = matcher2.group(0);
                int wordStart = matcher2.start();
                int wordEnd = matcher2.end();
                
                list.add(word);
                listStart.add(wordStart);
                listEnd.add(wordEnd);
            }
            
            // check 搜尋項目數量對上
            Boolean isMatched = true;
            int findMax = -1;
            int findMin = -1;
            // Uses each term's first index in the window. findMin ends as the smallest index and
            // findMax as the largest, so the highlight runs from the earliest term found to the
            // latest.
            for (String st:searching) {
				int found = -1;
				for(int k=0;k<list.size();k++){
					if(list.get(k).equalsIgnoreCase(st)){
						found = k;
						break;
					}
				}
				if(found<0) { isMatched=false; break; }
				if(findMax==-1) findMax=found;
				if(findMin==-1) findMin=found;						
				if(found>findMax) findMax=found;						
				if(found<findMin) findMin=found;						
			}
            // With terms {red, car}, nearbyCount 2 and text "a red fast car", the window is the
            // whole text, red is word 1 and car is word 3, so the hit spans 2 to 14. determinePos
            // drops a repeat of the same span found from another occurrence.
            if(isMatched){
              determinePos(listStart.get(findMin)+startIndex, listEnd.get(findMax)+startIndex, contentString.length());
            }
        }
    	
		list2Array();
        
    }

    public void findMatch_stem() {
    	Stemmer lemm = new Stemmer();
    	if(contentString == null) return;

        int i, k, j, sum=0;
        int len= contentString.length(); lemm.reset();
        // Doubled when a letter run fills it.
        char[] charr = new char[30];
        int buflen=0;
        
        // stemmedBuf[0] holds the newest word and stemmedBuf[nearbyCnt - 1] the oldest, and
        // startposBuf holds each word's start offset at the same index. Slots stay null until
        // nearbyCnt words have been read.
        String[] stemmedBuf = new String[nearbyCnt];
        int[] startposBuf = new int[nearbyCnt];
        
        // A space is read past the end, so a word that ends contentString is compared too.
        for ( i=0; i<=len;) {
    		char ch = i < len ? Character.toLowerCase(contentString.charAt(i)) : ' '; i++;
    		if('z'>=ch&&ch>='a'){
        		if (buflen == charr.length) charr = java.util.Arrays.copyOf(charr, charr.length * 2);
        		charr[buflen++]=ch;
    		} else {
        		if (buflen>0) {
        			int tmpStartIdx = i - buflen - 1;
        			
        			lemm.add(charr, buflen);

        			String stemmedWord = lemm.toString();
        			String backWord = null;
        			// Only a full window has an oldest word, and the shift below pushes it out.
        			if(stemmedBuf[nearbyCnt - 1] != null){
        				backWord = stemmedBuf[nearbyCnt - 1];
        			}
        			
        			// slide
        			j = nearbyCnt - 1;
        			while(j > 0) {
        				stemmedBuf[j] = stemmedBuf[j-1];
        				startposBuf[j] = startposBuf[j-1];
        				j--;
        			}
        			stemmedBuf[0] = stemmedWord;
        			startposBuf[0] = tmpStartIdx;
                	
        			// word delete
        			for ( j=0; j<searching.length; j++) {
        				// backWord is non-null only when the window was full, so every slot
        				// checked below is filled. The flag is cleared only if no other copy of
        				// the word is left in the window.
        				if(searching[j].equalsIgnoreCase(backWord)){
        					// 確認有無其他相同單詞
        	        		boolean isMatch = false;
        					for ( k=0; k<nearbyCnt; k++) {
        						if(stemmedBuf[k].equalsIgnoreCase(backWord) ){
        							isMatch = true;
        			        		break;
        						} 
        					}
        					if(isMatch == false){
        						searchingSum[j] = 0;
        						break;
        					}
        				}
        				
        			}
        			
        			// word match
        			for ( j=0; j<searching.length; j++) {
        				// Compares the stemmed word with the search term exactly as given.
        				if(searching[j].equalsIgnoreCase(stemmedWord)){
        					searchingSum[j] = 1;
        					sum=0; for(int w : searchingSum)sum+=w;
        					if( sum == searchingSum.length){	// all
        	                    // The hit runs from the oldest search word in the window to the
        	                    // end of this word, just before the delimiter at i - 1.
        	                    int first = 0;
        	                    for (k = 0; k < nearbyCnt; k++)
        	                        for (String term : searching)
        	                            if (term.equalsIgnoreCase(stemmedBuf[k])) first = k;
        	                    // If the stemmed words read are red then car and nearbyCnt is 2,
        	                    // car sets the last flag and first becomes 1, so the hit runs from
        	                    // red's start to the delimiter after car. When a later word pushes
        	                    // red out, its flag is cleared.
        	                    determinePos( startposBuf[first], i - 1, contentString.length());
        					}
        				}
        			}
        			buflen=0; lemm.reset();
        			sum=0;
        		}
        	}
    	}

    	list2Array();
    }

}
