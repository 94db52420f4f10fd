/*
 * Shows details for one search result, chosen by the "pos" argument, from the hosting
 * FileListActivity's FileSearcher. General file info is always shown, and EXIF data only for image
 * files. setHost caches the activity and its index, and onCreateDialog then uses them to look up
 * the file and its text.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyverix.R;
import com.cyverix.index.FileSearcher;
import com.cyverix.main.FileListActivity;
import com.cyverix.main.MainActivity;
import com.cyverix.main.ResourceConstants;
import com.cyverix.main.TextApp;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

public class FileInfoDialog extends DialogFragment {

	private FileListActivity activity;
	private FileSearcher index;
	private int position;

	public void setHost(FileListActivity mainContext) {
		this.activity = mainContext;
		this.index = mainContext.getIndex();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateDialog, so the static app used there for file info and EXIF
		// text is set first.
		MainActivity.app = (TextApp) TextApp.getAppContext();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		setHost((FileListActivity) getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = this.getArguments();
		// The arguments must hold a Bundle with "pos"; without a Bundle this throws.
		this.position = bundle.getInt("pos");
		activity = (FileListActivity) getActivity();
		LayoutInflater inflater = activity.getLayoutInflater();
		View root = inflater.inflate(R.layout.fileinfo, null);
		TextView info1 = (TextView) root.findViewById(R.id.file_info1);
		TextView info2 = (TextView) root.findViewById(R.id.file_exif);
		File file = TextApp.getResultFile(this.position, this.index);
		String fileStr = MainActivity.app.getFileInfo(this.position, this.index);
		info1.setText(fileStr);
		// Lowercased, so an upper-case extension such as .JPG is compared in the same form as
		// .jpg.
		String path = file.toString().toLowerCase();
		// For files that are not images, the EXIF text view keeps whatever the layout gives it.
		if (FilenameUtils.isExtension(path, ResourceConstants.imageExtensions)) {
			info2.setText(MainActivity.app.readExifInfo(file, false));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(root);
		return builder.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
