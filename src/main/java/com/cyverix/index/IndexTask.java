package com.cyverix.index;

import com.cyverix.main.EngListActivity;
import com.cyverix.main.MainActivity;

import app.db.DbConnection;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.search.p0;

/**
 * Runs the query on each enabled index directory, internal first, then external.
 */
public class IndexTask extends FileIndexer implements Runnable {
   private p0 query;
   public IndexTask(IndexCallback host, p0 query, String queryString) {
	  this.setHost(host);
	  this.query = query;
   }
   @Override
   public void run() {
		if (EngListActivity.useInternalDir) {
			indexFile(MainActivity.AppPaths.IndexDirs.internalDir);
		}
		if (EngListActivity.useExternalDir) {
			indexFile(MainActivity.AppPaths.IndexDirs.externalDir);
		}
   }
   /**
    * Each directory gets its own connection, closed in finally even when execute fails.
    * IOExceptions are printed, not rethrown.
    */
   public void indexFile(File onefile) {
      DbConnection connection = null;
      try {
         connection = openWriter(onefile);
         connection.execute(query);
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
