package com.cyverix.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyverix.main.TextApp;

import java.io.File;

/**
 * Settings and index locations, read from the same prefer_file store that the services use.
 */
public class IndexConfig {
	public SharedPreferences prefs;	
	public String defaultAnalyzer;	
	public File indexDir;
	public File stemIndexDir;
	public File fileIndexDir;
	public File textDir;
	public File workDir;

	public IndexConfig( Context context ){
		prefs = context.getSharedPreferences( "prefer_file", 
				Context.MODE_MULTI_PROCESS );
		defaultAnalyzer = prefs.getString( "default_analyzer", "1" );
		
		File appPath = TextApp.getAppContext().getFilesDir();
		// Three index directories under the app's private files directory; only paths are built
		// here and nothing is created.
		indexDir = new File( appPath.getPath(), "eindex" );
		stemIndexDir = new File( appPath.getPath(), "eindex_stem" );
		fileIndexDir = new File( appPath.getPath(), "eindex_file" );
		// The text cache root (ShowBase.getTextCacheFile) and a work directory. The first run creates
		// them, so a user counts as new while neither exists.
		textDir = new File( appPath.getPath(), "pdf" );
		workDir = new File( appPath.getPath(), "work" );
	}
}
