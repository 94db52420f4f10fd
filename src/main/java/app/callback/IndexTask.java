/*
 * Runs IndexQuery.processNames on a background thread while a non-cancelable spinner shows the
 * status strings the query sends through this task's IndexCallback methods. When processing ends,
 * the optional FinishedCallback runs before the dialog is dismissed.
 */
package app.callback;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyverix.index.IndexCallback;
import com.cyverix.index.IndexQuery;
import com.cyverix.main.FileListActivity;

public class IndexTask extends AsyncTask<Void, Void, Void> implements IndexCallback {
	private final ProgressDialog dialog;
	FinishedCallback parentTask;
	IndexCallback progressListener;
	
	public IndexTask(FinishedCallback parentTask,
			Context context) {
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

		IndexQuery indexer = new IndexQuery();
		// Registers this task as host so indexing progress reaches updateStatus.
		indexer.setHost(this);
		indexer.processNames();

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// parentTask may be null; when set, it is notified before the dialog closes.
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
	public void updateStatus(final String progressString,String progressSearch) {
		// Called from doInBackground, so the dialog is updated on the main thread.
		FileListActivity.postToMainThread(new Runnable() {
			public void run() {
				dialog.setMessage(progressString);
			}
		});
	}

	@Override
	public void showResult(String progressString) {
		
	}

}
