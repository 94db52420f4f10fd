/*
 * Shows each string of the array inherited from WizardListAdapter as a small text row, reusing any
 * row the list passes back instead of inflating a new one.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyverix.R;

/** Shows a list of strings in the wizard's row layout. */
class StringListAdapter extends WizardListAdapter {

	public StringListAdapter(Activity a, String[] ss) {
		super(a, ss);
	}

	@Override
	public View getView(final int position, View convert, ViewGroup parent) {
		View row = convert;
		if (row == null) {
			row = inflater.inflate(R.layout.wizard_list_row, parent, false);
		}
		TextView v = (TextView) row.findViewById(R.id.v_from);
		v.setText(items[position]);
		// setTextSize takes scaled pixels here, so 12 follows the user's font scale.
		v.setTextSize(12);
		return row;
	}
}
