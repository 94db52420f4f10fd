/*
 * Offers a scan button and a quit button. Scan starts a FileScanTask that reports back through
 * onScanComplete, and quit simply closes the dialog. The dialog stays open while the scan runs and
 * dismisses itself once the result has been handled.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.callback.FileScanTask;

import com.cyverix.R;
import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;

import java.io.File;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Asks before an automatic folder scan. A non-empty result goes to FolderSelectDialog, and an
 * empty one shows a message.
 */
public class ScanConfirmDialog extends DialogFragment implements FileScanTask.ScanCallback {

	private LinkedList<ServiceConnection> pendingConnections = new LinkedList<ServiceConnection>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainActivity.app = (TextApp) TextApp.getAppContext();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int blue = Color.BLUE;
		final int white = Color.WHITE;
		final float textSize = 14f;

		Activity activity = getActivity();
		TextView title = new TextView(activity);
		title.setBackgroundColor(blue);
		title.setTextColor(white);
		title.setTextSize(textSize);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View root = inflater.inflate(R.layout.avoid_null, null);

		final Button scanButton = (Button) root.findViewById(R.id.btn_ok);
		final Button returnBtn = (Button) root.findViewById(R.id.btn_quit);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The scan button leaves the dialog open, so onScanComplete can still add the next dialog
		// and then dismiss this one.
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScan();
			}

			private void startScan() {
				// Passes this dialog, which implements ScanCallback, together with the hosting
				// activity.
				new FileScanTask(ScanConfirmDialog.this, getActivity()).execute();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCustomTitle(title);
		builder.setView(root);
		AlertDialog dialog = builder.create();
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (ServiceConnection pendingConnection : this.pendingConnections) {
			getActivity().unbindService(pendingConnection);
		}
	}

	@Override
	public void onScanComplete(TreeMap<File, Boolean> folders) {
		// A dialog closed while the scan ran is no longer attached, so it shows no result.
		if (getActivity() == null)
			return;
		if (folders.size() > 0) {
			Bundle bundle = new Bundle();
			// TreeMap, File and Boolean are all Serializable, so the folder map fits in the
			// Bundle.
			bundle.putSerializable("tree_map", folders);
			DialogFragment newFragment = new FolderSelectDialog();
			newFragment.setArguments(bundle);
			FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
			ft.add(newFragment, null);
			// commitAllowingStateLoss avoids the exception commit throws once the activity has
			// saved its state, which a late callback can run into.
			ft.commitAllowingStateLoss();
		} else {
			TextApp.showMessageDialog(getString(R.string.strConfirm03), getActivity(), null);
		}
		// Closes this dialog whether or not folders were found.
		dismiss();
	}
}
