package com.cyverix.index;

import com.cyverix.main.EngListActivity;
import com.cyverix.main.MainActivity;

import org.apache.lucene.index.IndexWriter;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.search.Query;

/**
 * Runs the query on each enabled index directory, internal first, then external.
 */
public class IndexTask extends FileIndexer implements Runnable {
   private Query query;
   public IndexTask(IndexCallback host, Query query, String queryString) {
	  this.setHost(host);
	  this.query = query;
   }
   @Override
   public void run() {
		if (EngListActivity.standardAnalyzer) {
			indexFile(MainActivity.app.prefStore.indexDir);
		}
		if (EngListActivity.stemmingEnabled) {
			indexFile(MainActivity.app.prefStore.stemIndexDir);
		}
   }
   /**
    * Each directory gets its own connection, closed in finally even when deleteDocuments fails.
    * IOExceptions are printed, not rethrown.
    */
   public void indexFile(File onefile) {
      IndexWriter connection = null;
      try {
         connection = openWriter(onefile);
         connection.deleteDocuments(query);
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            if (connection != null) {
               connection.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }
}
