/*
 * Indexes the files under rootPath into one or two index directories while holding a partial wake
 * lock. run clears the complete flag, calls indexDirectory for each enabled analyzer's directory
 * and sets the flag again even if indexing throws. Each indexDirectory call lists matching files,
 * indexes them through the inherited indexContents and, in its finally block, reports totals to
 * the host and notifier before closing the writer.
 */
package app.indexing;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.cyverix.index.FileIndexer;
import com.cyverix.index.IndexCallback;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.FileListActivity;
import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;

import org.apache.lucene.index.IndexWriter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Indexes a Folder asynchronously
 */
public class IndexTask extends FileIndexer implements Runnable {

    private String rootPath;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    public IndexTask(final IndexCallback host, final String rootPath) {
        setHost(host);
        this.rootPath = rootPath;
    }
    public void indexDirectory(final File syspath) {

        IndexWriter writer = null;
        // Fallback summary of error count, seconds taken and error list; it is reported as-is if
        // indexing fails before indexContents returns.
        String[] summary = {"0", "0", ""};
        try {
            FileListActivity.postToMainThread(new Runnable() {
                @Override
                public void run() {


                    // host is cast to Activity to reach the power service, so the callback must be
                    // an Activity.
                    powerManager = (PowerManager) ((Activity) host).getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "docsearch:My Tag");
                    wakeLock.acquire();

                }
            });
            // The doc-file warning is shown unless the "help3" preference has been set to false; a
            // missing key counts as true.
            boolean help3 = MainActivity.app.prefStore.prefs.getBoolean("help3", true);
            if (help3) {
                FileListActivity.postToMainThread(new Runnable() {
                    public void run() {
                        warnAboutDocFiles(rootPath);
                    }
                });
            }

            writer = openWriter(syspath);

            final String[] extensions =
                    TextApp.getTextFilePatterns(MainActivity.app.prefStore.prefs);
            // Walks rootPath and all its subdirectories, keeping files whose names match any of
            // the configured wildcard patterns regardless of letter case.
            final Collection<File> files = org.apache.commons.io.FileUtils.listFiles(new File(rootPath),
                    new org.apache.commons.io.filefilter.WildcardFileFilter(extensions, org.apache.commons.io.IOCase.INSENSITIVE),
                    org.apache.commons.io.filefilter.DirectoryFileFilter.DIRECTORY);
            setTotalCount(files.size());
            indexedCount = 0;

            summary = indexContents(files, writer, true);


        } finally {

            FileListActivity.postToMainThread(new Runnable() {
                public void run() {
                    wakeLock.release();
                }
            });

                // For example 40 files, 2 errors and 15 seconds give "Total:40 Error:2 Time:15s".
                final String summaryStr = "Total:"+getTotalCount()+" Error:"+summary[0]+" Time:"+summary[1]+"s";
                host.updateStatus("Index task completed" + " ("
                        + summaryStr+")", "");
                if (Integer.parseInt(summary[0]) > 0){
                    TextApp.showMessageDialog("Error list:\n" + summary[2], (Activity)host, null);
                }

                notifier.update(
                        "Index task completed", summaryStr, 100);


            try {
                if (writer != null) writer.close();
            } catch (final IOException e2) {
                e2.printStackTrace();
            }

        }


    }
    public void run() {

        setIndexComplete(false);
        try {
            if (EngListActivity.standardAnalyzer) {
                indexDirectory(MainActivity.app.prefStore.indexDir);
            }
            if (EngListActivity.stemmingEnabled) {
                indexDirectory(MainActivity.app.prefStore.stemIndexDir);
            }
        } finally {
            setIndexComplete(true);
        }
    }

}
