/*
 * Serializable store of search hits: text occurrences with offsets, and phrases, each kept in a
 * main list and an extra list. addMatch and addPhrase append to whichever list the caller passes
 * in.
 */
package com.cyverix.main;

import java.io.Serializable;
import java.util.LinkedList;

public class SearchData implements Serializable {
	public LinkedList<Occurrence> matches;
	public LinkedList<Occurrence> extraMatches;

	public LinkedList<Phrase> phrases = new LinkedList<>();
	public LinkedList<Phrase> extraPhrases = new LinkedList<>();


	SearchData(){
		matches = new LinkedList<>();
		extraMatches  = new LinkedList<>();
	}
	
	public void addMatch(LinkedList<Occurrence> range, Occurrence match){
		range.add(match);
	}

	public void addPhrase(LinkedList<Phrase> range, Phrase phrase){
		range.add(phrase);
	}

	/**
	 * This is an inner class, not a static one, so an Occurrence is created through a SearchData
	 * instance, and serializing it also writes that instance.
	 */
	public class Occurrence implements Serializable{
		public String text;
		public int offset;
		public Occurrence(String text, int offset){
			this.text = text;
			this.offset = offset;
		}
	}

	public class Phrase implements Serializable {
		public String word;
		public Phrase(String word, long time){
			this.word = word;
		}
	}
	
	public String toString(){
		return null; 
	}
}
