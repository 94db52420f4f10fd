/*
 * Shows past searches, stored one per line in history.txt in the app's private files directory,
 * and lets the user empty that file. onCreateView reads the lines, reverses them so the file's
 * last line is listed first, and hands the list to a HistoryAdapter. The clear button asks for
 * confirmation through TextApp.showConfirmDialog, then truncates the file and clears the same list
 * the adapter shows.
 */
package app.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyverix.R;
import com.cyverix.main.TextApp;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryDialog extends DialogFragment {
	private TextView countView;
	private ListView historyList;
	private List<String> historyItems;
	private HistoryAdapter historyAdapter;
	private File historyFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the dialog title bar, so only the inflated layout is shown.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.history_view, container, false);

		countView = (TextView) view.findViewById(R.id.text01);
		historyList = (ListView) view.findViewById(R.id.list_show_history);

		Button clearHistory = (Button) view.findViewById(R.id.history_clear);

		Context context = TextApp.getAppContext();
		File filesDir = context.getFilesDir();
		// openFileOutput below writes into the same getFilesDir folder, so both refer to one file.
		historyFile = new File(filesDir.getPath(), "history.txt");
		// With no file, historyItems stays null and the adapter is given null. The count label is
		// also left unset when reading fails, and the list is then empty.
		if (historyFile.exists()) {
			try {
				historyItems = FileUtils.readLines(historyFile);
				// The list is reversed in place: if the file holds lines a, b, c, the list shows
				// c, b, a.
				Collections.reverse(historyItems);
				countView.setText("Total search:" + historyItems.size());
			} catch (IOException e) {
				e.printStackTrace();
				historyItems = new ArrayList<String>();
			}
		}

		historyAdapter = new HistoryAdapter(this, getActivity(), historyItems);
		historyList.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();
		clearHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String deleteMess = TextApp
						.getAppContext().getResources().getString(R.string.prog34);
				TextApp.showConfirmDialog("", deleteMess, getActivity(), new TextApp.ConfirmCallback() {
					@Override
					public void onConfirm() {
						if (historyFile.exists()) {
							try {
								// MODE_PRIVATE replaces any existing content, so writing an empty
								// string leaves a zero-length file rather than deleting it.
								FileOutputStream fos = getActivity().openFileOutput("history.txt", Context.MODE_PRIVATE);
								OutputStreamWriter writer = new OutputStreamWriter(fos);
								writer.write("");
								writer.flush();
								writer.close();
								// Clearing the list object the adapter holds and then notifying
								// the adapter empties the view without building a new adapter.
								historyItems.clear();
								historyAdapter.notifyDataSetChanged();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onCancel() {
					}
				});
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

	}
}
