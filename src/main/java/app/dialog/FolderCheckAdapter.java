/*
 * Binds an array of folder paths to list rows that each have a check box. Each box's state is kept
 * in a boolean array the caller owns, so the caller can read the selection after the list closes.
 * The check array must be at least as long as the path array, since both are indexed by the same
 * position.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyverix.R;

/** Lists folder paths with a check box each; check states are written back to the given array. */
public class FolderCheckAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	protected String[] paths;
	protected final boolean[] checked;

	public FolderCheckAdapter(Context context, String[] folderPaths, boolean[] selectedFolders) {
		inflater = LayoutInflater.from(context);
		this.paths = folderPaths;
		this.checked = selectedFolders;
	}

	@Override
	public int getCount() {
		if (paths == null) {
			return 0;
		}
		return paths.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convert, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convert, so every check box starts unchecked
		// and only true states need restoring below.
		View row = inflater.inflate(R.layout.folder_list_row, parent, false);
		final CheckBox checkBox = (CheckBox) row.findViewById(R.id.col_check2);
		TextView folderCol = (TextView) row.findViewById(R.id.col_path);
		folderCol.setText(paths[position]);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (checkBox.isChecked()) {
					checked[position] = true;
				} else {
					checked[position] = false;
				}
			}
		});
		// The listener is already attached, so checking the box here writes true back into checked
		// at the same index.
		if (checked[position])
			checkBox.setChecked(true);
		return row;
	}

}
