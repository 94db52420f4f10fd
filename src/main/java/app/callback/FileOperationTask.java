/*
 * Runs a delete, copy or move of selected search-result entries on a background thread behind a
 * non-cancelable spinner dialog, then refreshes the calling list screen and reports the outcome.
 * Delete removes each existing selected file or folder and drops it from the index. Any other mode
 * first recreates the folder trees of selected directories under the target, then transfers each
 * pair in from_to, reindexes the destination and hands it to the media scanner. Mode "copy"
 * copies, every other non-delete mode moves, and only "move" prunes emptied source folders
 * afterwards. The task returns 1, or 0 if a delete failed or a transfer threw, and onPostExecute
 * picks the message from that value.
 */
package app.callback;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.cyverix.R;
import com.cyverix.index.FileIndexer;
import com.cyverix.index.FileSearcher.SearchResult;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.FileBrowserActivity;
import com.cyverix.main.TextApp;
import com.cyverix.main.FileListActivity;
import com.cyverix.main.SearchResultAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileOperationTask extends AsyncTask<Integer, String, Integer> {
	private final ProgressDialog dialog;

	/**
	 * Each entry holds the source at [0], the destination at [1] and at [2] a file to delete
	 * before the transfer, or null, so every array needs at least three slots.
	 */
	private final ArrayList<File[]> from_to;

	private final String mode;
	private final Collection<SearchResult> selection;
	private final String to;
	private FileListActivity activity;
	
	public FileOperationTask(Collection<SearchResult> selection, ArrayList<File[]> from_to, String to, FileListActivity activity, String mode) {
		this.to = to;
		this.activity = activity;
		this.from_to = from_to;
		this.mode = mode;
		// The dialog is created and shown here, before execute, so the constructor has to run on
		// the UI thread; onPreExecute only changes its text.
		dialog = new ProgressDialog(this.activity);
		dialog.setMessage("");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
		this.selection = selection;
	}

	
	/**
	 * Deletes a childless directory, then its parent if that is now empty too, unless the parent
	 * is entryPath, the folder the entry was moved out of. Otherwise it recurses into
	 * subdirectories only.
	 */
	private void deleteEmptyDirs(File file, String entryPath, File targetDir) {
		if (!file.exists()) return;

		File[] list = file.listFiles();

		if (list.length == 0) {
			file.delete();
			// Only one level is climbed: after an empty folder is deleted, its parent goes too if
			// it is now empty, and higher empty ancestors stay.
			file = new File(file.getParent());
			
			if(!file.equals(new File(entryPath)) && file.listFiles().length == 0)
				file.delete();
		} else {
			for (File f : list) {
				if (!f.isDirectory()) continue;
				deleteEmptyDirs(f, entryPath, targetDir);
			}
		}
	}
	
	// Recreates the directory tree below entryPath inside targetDirectory and indexes new folders.
	private void mirrorDirectories(File dir, String entryPath, File targetDirectory, FileIndexer indexer) {
		if (!dir.exists()) return;

		File[] sourcefiles = dir.listFiles();
		File destdir;
		// Maps the source folder into the target, e.g. dir /sd/docs/notes with entryPath /sd/docs
		// gives /notes, so destdir becomes targetDirectory/notes.
		final String relativePath = org.apache.commons.lang3.StringUtils.removeStart(dir.toString(), entryPath);
		destdir = new File(targetDirectory, relativePath);
		
		// Only folders created here are indexed; a folder that already exists at the target is
		// left as it is.
		if(!destdir.exists()) {
			destdir.mkdirs();
			for(File index_dir : indexer.getEnabledIndexes()) if(index_dir != null)
				indexer.indexPath(destdir.toString(), true, index_dir, true);
		} 

		for (File f : sourcefiles) {
			if (!f.isDirectory()) continue;
			mirrorDirectories(f, entryPath, targetDirectory, indexer);
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int retval = 0;
		FileIndexer indexer = new FileIndexer();

		if (mode.equals("delete")) {
			// Starts as success, and any failed delete sets 0 without stopping the loop; a
			// selected entry that no longer exists is skipped and still counts as success.
			retval = 1;
			for (SearchResult sr : selection) {
				File fileToDelete = new File(sr.path, sr.filename);
				publishProgress(fileToDelete.toString());

				if (fileToDelete.exists()) {
					boolean result;

					if (fileToDelete.isDirectory()) {
						try {
							org.apache.commons.io.FileUtils.deleteDirectory(fileToDelete);
							result = true;
						} catch (IOException e) {
							e.printStackTrace();
							result = false;
						}
					} else
						result = fileToDelete.delete();

					if (result) {
						// The index and the visible list change only when the delete succeeded, so
						// a failed entry stays listed.
						indexer.removeFromIndex(fileToDelete.toString(), true);
						activity.removeEntry(sr);
					} else
						retval = 0;
				}
			}

			return retval;
		} else { 
			File to_dir = new File(to);
			for (SearchResult sr : selection) {
				File s = new File(sr.path, sr.filename);

				// Recreates the selected folders' subfolder trees, including empty ones, before
				// any file is transferred; plain selected files have nothing to mirror.
				if (!s.isDirectory()) continue;
				mirrorDirectories(s, sr.path, to_dir, indexer);
			}

			retval = 1;
			for (File[] from_to_array2 : from_to) {
				// The index entry for this file is removed only if the delete really succeeded.
				if (from_to_array2[2] != null) {
					if (from_to_array2[2].delete())
						indexer.removeFromIndex(from_to_array2[2].toString(), true);
				}

				try {
					if (mode.equals("copy")) {
						publishProgress("Copying file:\n"
								+ from_to_array2[0].toString());

						// With preserveFileDate false the copy gets a new last-modified time.
						org.apache.commons.io.FileUtils.copyFile(from_to_array2[0],
								from_to_array2[1], false);
					} else {
						publishProgress("Moving  file:\n"
								+ from_to_array2[0].toString());

						// moveFile throws when the destination already exists, and that
						// IOException is recorded below as a failure.
						org.apache.commons.io.FileUtils.moveFile(from_to_array2[0],
								from_to_array2[1]);

						indexer.removeFromIndex(from_to_array2[0]
								.toString(), true);
					}

					// Destination files are indexed with false as the second argument, while
					// mirrored folders pass true.
					for (File index_dir : indexer.getEnabledIndexes()) {
						if (index_dir != null)
							indexer.indexPath(from_to_array2[1].toString(),
									false, index_dir, true);
					}

					MediaScannerConnection.scanFile(activity,
							new String[] { from_to_array2[1].toString() },
							null, null);
				} catch (IOException e) {
					// One failed pair marks the whole task failed, but the remaining pairs are
					// still processed.
					retval = 0;
					e.printStackTrace();
				}
			}

			if (mode.equals("move")) {
				// Sources are pruned only if every transfer succeeded, so nothing is removed after
				// a partial failure.
				if (retval == 1) {
					for (SearchResult sr : selection) {
						File source = new File(sr.path, sr.filename);
						// Passing sr.path as entryPath keeps the folder that held the selected
						// entry.
						if (source.isDirectory())
							deleteEmptyDirs(source, sr.path, to_dir);
	
						if (source.exists()) {
							File[] deletefiles = source.listFiles();
							// listFiles gives null for a plain file, so only a directory left
							// empty is deleted here.
							if (deletefiles != null && deletefiles.length == 0) {
								source.delete();
							}
						}

						// A folder that still holds files keeps its list entry.
						if (!source.exists()) {
							activity.removeEntry(sr);
						}
					}
				}
			}
		}
		return retval;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		// The refresh depends on the activity's type; a FileBrowserActivity reloads the folder
		// named in its folderName field.
		if (activity instanceof EngListActivity)
			((EngListActivity) activity).refreshList(null);

		else if (activity instanceof FileBrowserActivity) {
			FileBrowserActivity fileAct = (FileBrowserActivity) activity;

			fileAct.loadFolder(fileAct.folderName.getText().toString(), 
					null);
		}

		((SearchResultAdapter) activity.listFragment.getListAdapter())
				.notifyDataSetChanged();

		if (result == 1)
			TextApp.showMessageDialog("Task completed ", activity,
					null);
		else {
			// On failure two dialogs are shown: the resource message, then the generic error text.
			TextApp.showMessageDialog(
					TextApp.getAppContext().getResources().getString(R.string.prog113), activity,
					null);
			TextApp.showMessageDialog("At least one error occurred during the process. ", activity,
					null);
		}
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		dialog.setMessage(values[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setMessage("Wait....");
	}
}
