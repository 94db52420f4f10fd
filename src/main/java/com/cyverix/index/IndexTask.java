package com.cyverix.index;

import com.cyverix.main.EngListActivity;
import com.cyverix.main.MainActivity;

import org.apache.lucene.index.IndexWriter;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.search.Query;

/**
 * Deletes the documents matching the query from each enabled content index, the standard one
 * first, then the stem one.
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
			deleteMatches(MainActivity.app.prefStore.indexDir);
		}
		if (EngListActivity.stemmingEnabled) {
			deleteMatches(MainActivity.app.prefStore.stemIndexDir);
		}
   }
   /**
    * Each directory gets its own writer, closed in finally even when deleteDocuments fails.
    * IOExceptions are printed, not rethrown.
    */
   public void deleteMatches(File indexDir) {
      IndexWriter writer = null;
      try {
         writer = openWriter(indexDir);
         writer.deleteDocuments(query);
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            if (writer != null) {
               writer.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }
}
