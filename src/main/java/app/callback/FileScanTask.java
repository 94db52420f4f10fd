/*
 * Finds, on each mounted storage path, the topmost folders that directly hold text files, and
 * flags each with whether all its .txt and .log files, searched through its subfolders, are at
 * most 1024000 bytes. doInBackground clears the shared files list, runs scanDirectory on one
 * mount, then buildResultMap turns that list into a sorted map that is merged into the overall
 * result. The merged map goes to the ScanCallback in onPostExecute on the main thread, and then
 * the spinner shown by the constructor is dismissed. The folder search uses the user's text-file
 * patterns, while the size flag only looks at .txt and .log.
 */
package app.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;
import com.cyverix.tools.StorageUtils;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeMap;

public class FileScanTask extends AsyncTask<Integer, Object, TreeMap<File, Boolean>> {


    /**
     * Candidate folders for the mount being scanned; a folder replaced by its ancestor is set to
     * null rather than removed, so readers skip nulls.
     */
    ArrayList<File> files = new ArrayList<File>();
    ScanCallback listener;
    private final ProgressDialog dialog;
    private Activity activity;


    public FileScanTask(ScanCallback listener, Activity activity) {
    	this.activity = activity;
        this.listener = listener;
        dialog = new ProgressDialog(this.activity);
        dialog.setMessage("");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void clearFiles() {
        files.clear();
    }

    @Override
    protected TreeMap<File,Boolean> doInBackground(Integer... integers) {
        String[] mountPaths = StorageUtils.getMountedPaths();
		TreeMap< File, Boolean> tempList = new TreeMap<File, Boolean>();
		for (String string : mountPaths) {

            clearFiles();
            scanDirectory(new File (string));
            // Keys are Files, so the merged map stays sorted by path; a folder found from two
            // mounts keeps the value from the later mount.
            tempList.putAll(buildResultMap());
        }
        return tempList;
    }

    public TreeMap< File, Boolean>  buildResultMap() {
        boolean noBigFiles;
        // Fixed patterns, separate from the preference patterns used in scanDirectory.
        String filters[] = { "*.txt", "*.log" };
        TreeMap<File, Boolean> result = new TreeMap<File, Boolean>();

        Collections.sort(files);
        for (File dir : files) {
            if (dir == null)
                continue;

            WildcardFileFilter textFilter = new WildcardFileFilter(
                    filters, IOCase.INSENSITIVE);

            // The DIRECTORY filter makes the listing recurse through the folder's whole subtree.
            Collection<File> textFiles = org.apache.commons.io.FileUtils.listFiles(dir, 
            		textFilter, org.apache.commons.io.filefilter.DirectoryFileFilter.DIRECTORY);

            noBigFiles = true;
            for (File f : textFiles) {
                // Stops at the first oversized file, e.g. a 2000000-byte log makes the folder's
                // value false.
                if (f.length() > 1024000) { // if one of the
                    // files is > 1MB --> break
                    noBigFiles = false;
                    break;
                }
            }

            result.put(dir, noBigFiles);
        }

        return result;
    }

    @Override
    protected void onPostExecute(TreeMap<File, Boolean> result) {
        super.onPostExecute(result);
        listener.onScanComplete(result);

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Collects the topmost folders below directory that contain text files.
    public void scanDirectory(File directory) {
		// Rejecting every file leaves only directories, so this yields all folders below
		// directory, at any depth.
		Collection<File> dirs = org.apache.commons.io.FileUtils.listFilesAndDirs(directory,
                new NotFileFilter(TrueFileFilter.INSTANCE), org.apache.commons.io.filefilter.DirectoryFileFilter.DIRECTORY);

        boolean anywhere = false;

        if (dirs == null)
            return;

        for (File dir : dirs) {

            // A null directory filter limits the match to the folder's direct children.
            Collection<File> textfiles = org.apache.commons.io.FileUtils.listFiles(dir, 
            		new WildcardFileFilter(TextApp.getTextFilePatterns(MainActivity.app.prefStore.prefs),
					IOCase.INSENSITIVE), null);

            if (textfiles.size() > 0) {
                anywhere = true;

                for (int j = 0; j < files.size(); j++) {
                    if (files.get(j) == null)
                        continue;

                    // The trailing slash makes the prefix test follow path parts, so /sd/a is not
                    // taken as the parent of /sd/ab.
                    String add_dir = dir.toString() + "/";
                    String files_dir = files.get(j).toString() + "/";

                    int add_dir_index_in_early_string = files_dir.indexOf(add_dir);
                    int early_dir_index_in_add_string = add_dir.indexOf(files_dir);

                    // A stored descendant is dropped for the new folder, e.g. stored /sd/a/b is
                    // nulled when /sd/a is found.
                    if (add_dir_index_in_early_string == 0)
                        files.set(j, null); // replace early string with
					// null- (delete later)

                    if (early_dir_index_in_add_string == 0) {

                        // The new folder already lies under a stored one, e.g. /sd/a/b when /sd/a
                        // is stored, so it is not added.
                        anywhere = false;
                        break;
                    }
                }

                if (anywhere && dir != directory) {
                    files.add(dir);
                }
            }
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.setMessage("Scanning all files....");
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    public interface ScanCallback {
        public void onScanComplete(TreeMap<File, Boolean> result);
    }


}
