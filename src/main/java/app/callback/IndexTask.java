package app.callback;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyverix.index.FileIndexer;
import com.cyverix.index.IndexCallback;
import com.cyverix.main.AppPaths;

import d.a.e.c.c1;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reindexes every folder into the active index directory and shows progress in a dialog.
 */
public class IndexTask extends AsyncTask<Void, Void, Void> implements IndexCallback {
	private final ProgressDialog dialog;
	FinishedCallback parentTask;
	IndexCallback progressListener;
	
	public IndexTask(FinishedCallback parentTask,
			Context context) {
		new ArrayList<>();
		progressListener = progressListener;
		this.parentTask = parentTask;
		dialog = new ProgressDialog(context);
		dialog.setMessage("");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
	}
	

	public static interface FinishedCallback {
		public void onFinished();
	}
	@Override
	protected Void doInBackground(Void... arg0) {

		FileIndexer indexer = new FileIndexer();
		// The writer is opened outside the try, so the finally block can always close it.
		c1 INDEXING_LISTENER = indexer.openWriter(AppPaths.IndexDirs.active.indexDir);

		try {
			INDEXING_LISTENER.y();
			// Registers this task as host so indexing progress reaches onIndexProgress.
			indexer.setHost(this);
			indexer.indexAllFolders(INDEXING_LISTENER, true);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs whether indexing finished or threw, so the writer is always closed.
				INDEXING_LISTENER.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Errors in doInBackground are only printed, so onFinished runs even after failed
		// indexing.
		if (parentTask != null)
			parentTask.onFinished();

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setMessage("wait....");
	}
	@Override
	public void onIndexProgress(String progressString,String progressSearch) {
		dialog.setMessage(progressString);
	}

	@Override
	public void onIndexMessage(String progressString) {
		
	}

}
