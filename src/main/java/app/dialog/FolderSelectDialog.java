/*
 * Shows a checklist of folders that the user confirms before a scan. onCreateDialog copies the
 * "tree_map" argument, a TreeMap from File to Boolean, into the parallel arrays paths and checked
 * in the map's key order, and gives both to a FolderCheckAdapter. The select-all box rewrites
 * checked, and the OK button hands the ListView to the host activity's ConfirmListener before
 * closing the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyverix.R;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class FolderSelectDialog extends DialogFragment {
	private Button okButton;
	private CheckBox selectAllCheck;
	private ListView folderList;
	private String[] paths = null;
	private boolean[] checked = null;
	private ConfirmListener listener;
	private FolderCheckAdapter adapter;

	public static interface ConfirmListener {
		public void onConfirm(ListView list);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ConfirmListener; any other host makes this cast throw
		// ClassCastException when the fragment attaches.
		listener = (ConfirmListener) activity;
		// use the listener to give the info to your Activity
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressWarnings("unchecked")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		TreeMap<File, Boolean> fileMap = (TreeMap<File, Boolean>) (bundle.getSerializable("tree_map"));

		// Index i of paths and index i of checked describe the same folder, so both arrays are
		// sized from the one map.
		paths = new String[fileMap.size()];
		checked = new boolean[fileMap.size()];

		int i = 0;
		for (Map.Entry<File, Boolean> entry : fileMap.entrySet()) {
			paths[i] = entry.getKey().toString();
			checked[i] = entry.getValue();
			i++;
		}
		Activity activity = getActivity();

		TextView title = new TextView(activity);
		title.setText(getString(R.string.prog152));
		title.setBackgroundColor(Color.BLUE);
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);

		View view = this.getActivity().getLayoutInflater()
				.inflate(R.layout.scan_confirm, null);

		Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
		dialog.setTitle(getString(R.string.prog152));
		dialog.setContentView(view);
		okButton = (Button) view.findViewById(R.id.index_ok);
		selectAllCheck = (CheckBox) view.findViewById(R.id.index_chk);
		// This is set before the listener below is registered, so it does not fire, and the
		// per-folder values copied from the map are kept.
		selectAllCheck.setChecked(true);
		folderList = (ListView) view.findViewById(R.id.list_preview_folder);
		folderList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new FolderCheckAdapter(getActivity(), paths, checked);

		folderList.setAdapter(adapter);

		selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Fills the same array the adapter was built with, then notifies the adapter so
				// every row shows the new state.
				if (isChecked) {
					Arrays.fill(checked, true);
				} else {
					Arrays.fill(checked, false);
				}
				adapter.notifyDataSetChanged();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The listener gets the ListView rather than the arrays, and dismiss runs only
				// after onConfirm returns.
				listener.onConfirm(folderList);
				dismiss();

			}
		});

		return dialog;
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}

}
