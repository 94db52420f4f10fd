/*
 * Presents a two-choice index wizard as a dialog: tapping a row only records its position, and the
 * Next button closes the dialog and then opens a scan confirmation dialog for row 0 or starts the
 * directory-setting activity for row 1. As a scan callback it also receives a map of files to
 * flags. A non-empty map is passed to a folder selection dialog through its arguments, an empty
 * one brings up a message, and in both cases this dialog closes. When the fragment is destroyed,
 * every service connection held in its list is unbound through the host activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.FileScanTask;

import com.cyverix.R;
import com.cyverix.main.MainActivity;
import com.cyverix.main.SetDirActivity;
import com.cyverix.main.TextApp;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class IndexWizardDialog extends DialogFragment implements FileScanTask.ScanCallback {

	/**
	 * List of the wizard's choices
	 */
	private ListView listView;

	private LinkedList<ServiceConnection> connections = new LinkedList<ServiceConnection>();

	/**
	 * Store the index of the selected item
	 */
	private int selectedIndex;

	@Override
	public void onScanComplete(TreeMap<File, Boolean> treeMap) {

		// Found entries go to the next dialog, otherwise a message is shown
		if (treeMap.size() > 0) {

			Bundle bundle = new Bundle();

			// The map goes into the new dialog's arguments under the key "tree_map"; TreeMap is
			// Serializable, which putSerializable requires.
			bundle.putSerializable("tree_map", treeMap);

			DialogFragment newFragment = new FolderSelectDialog();

			newFragment.setArguments(bundle);

			newFragment.show(getFragmentManager(), "tag");

		} else
			TextApp.showMessageDialog(
					getString(R.string.strConfirm03), this.getActivity(), null);

		// Runs after both branches, so the wizard closes whether or not any entries were found.
		this.dismiss();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		MainActivity.app = (TextApp)TextApp.getAppContext();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Activity activity = getActivity();

		//Textview to set dialog header
		TextView tv = new TextView(activity);
		tv.setText("Index Wizard");
		tv.setBackgroundColor(Color.BLUE);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(14);



		//Inflate view
		View v = getActivity().getLayoutInflater().inflate(R.layout.index_wizard, null);

		//Wizard items


		String [] wizardItems = {getString(R.string.prog3901), getString(R.string.prog3902)};

		//Wizard features

		listView = (ListView) v.findViewById(R.id.wizard_lst);
		Button btnNext = (Button)v.findViewById(R.id.btn_next);

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();

				// With only two rows in the list, selectedIndex is 0 or 1, so exactly one of these
				// two branches runs.
				if (selectedIndex == 0) {

					DialogFragment newFragment = new ScanConfirmDialog();
					newFragment.show(getFragmentManager(), "tag");
				}

				if (selectedIndex == 1) {
					Intent i = new Intent(getActivity(), SetDirActivity.class);
					getActivity().startActivity(i);
				}

			}

		});


		WizardListAdapter adaptor = new WizardListAdapter(getActivity(), wizardItems);



		listView.setAdapter(adaptor);

		// Checking row 0 matches selectedIndex's default of 0, so pressing Next without tapping a
		// row takes the first choice.
		listView.setItemChecked(0, true);
		//Set listener
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Only the position is stored here; nothing is opened until Next is pressed.
                selectedIndex = position;



            }
        };
        
        listView.setOnItemClickListener(itemClickListener);        
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setCustomTitle(tv);
        b.setView(v);


        return b.create();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each connection in the list is unbound through the host activity, which is reached via
		// getActivity().
		Iterator<ServiceConnection> scIt = connections.iterator();

		while(scIt.hasNext()){
			getActivity().unbindService(scIt.next());
		}
	}
}
