/*
 * Asks the user to confirm creating or updating the search index, then starts the indexing work by
 * binding the index service. The "opt_str" argument is both the title text and the key that picks
 * the detail message. The "opt" argument picks the task: 0 runs a ConditionalIndexTask, and 1 or 2
 * runs an IndexCompleteTask.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;

import app.indexing.ConditionalIndexTask;
import app.indexing.IndexCompleteTask;
import com.cyverix.R;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.TextApp;

import java.util.LinkedList;

public class IndexTaskDialog extends DialogFragment {
	private LinkedList<ServiceConnection> connections = new LinkedList<ServiceConnection>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int mode = getArguments().getInt("opt");
		final String strOpt = getArguments().getString("opt_str");

		String strContent = null;

		// opt_str is compared with two resource strings; if it matches neither, strContent stays
		// null and the dialog has no message.
		if (strOpt.equals(getString(R.string.strUpdateIndex))) {
			strContent = getString(R.string.strUpdateDetail);
		}
		if (strOpt.equals(getString(R.string.strCreateIndex))) {
			strContent = getString(R.string.strCreateDetail);
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle(strOpt + ". " + getActivity().getString(R.string.strOkExec)).setMessage(strContent)
				.setIcon(R.drawable.ic_noti_dict)
				.setPositiveButton(getActivity().getString(R.string.strOk), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ServiceConnection con = null;
						// Any mode other than 0, 1 or 2 binds nothing, and the button only closes
						// the dialog.
						if (mode == 0) {
							// The host must be an EngListActivity, because both the task and the
							// connection list come from this cast.
							con = TextApp.bindIndexService(new ConditionalIndexTask((EngListActivity) getActivity()),
									getActivity());
							// The activity keeps every binding and unbinds it in its onDestroy, as
							// this dialog is gone before the service connects.
							((EngListActivity) getActivity()).serviceConnections.add(con);
						}
						if (mode == 1 || mode == 2) {
							con = TextApp.bindIndexService(new IndexCompleteTask((EngListActivity) getActivity()),
									getActivity());
							((EngListActivity) getActivity()).serviceConnections.add(con);
						}
					}
				}).setNegativeButton(TextApp.getAppContext().getResources().getString(R.string.strCancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
				.create();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (ServiceConnection con : connections) {
			getActivity().unbindService(con);
		}
	}
}
