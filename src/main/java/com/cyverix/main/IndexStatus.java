/*
 * Serializable record of one indexing run: the root path, byte, file and word counts, start and
 * end times, the analyzer, excluded directories, included types, and the results that were indexed
 * or that failed.
 */
package com.cyverix.main;

import com.cyverix.index.FileSearcher;

import java.io.Serializable;
import java.util.ArrayList;

public class IndexStatus implements Serializable {
	public String path;
	public long indexedBytes;
	public long totalBytes;
	public int fileCount;
	public int wordCount;
	public long startTime;
	public long endTime;
	public String analyzer;

	public String[] excludedDirs;
	public String[] includedTypes;

	/**
	 * Both lists start empty, so callers can append without a null check.
	 */
	public ArrayList<FileSearcher.SearchResult> indexedItems = new ArrayList<FileSearcher.SearchResult>();
	public ArrayList<FileSearcher.SearchResult> failedItems = new ArrayList<FileSearcher.SearchResult>();

	/**
	 * Package-private, so only classes in com.cyverix.main can create one.
	 */
	IndexStatus() {}
	
	public String toString(){
		return null;
	}

}
