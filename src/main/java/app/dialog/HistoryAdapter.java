/*
 * Fills a list inside HistoryDialog with one button per past search string. A tap puts that text
 * into the EngListActivity's search field, clicks its search button and closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cyverix.R;
import com.cyverix.main.EngListActivity;

import java.util.List;

/** Lists past searches; tapping one runs that search again. */
class HistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	List<String> history;
	private final Activity activity;
	private final HistoryDialog dialog;

	/**
	 * The activity must be an EngListActivity, since row clicks cast it to that type.
	 */
	public HistoryAdapter(HistoryDialog dialog, Activity a, List<String> searchhistory) {
		inflater = LayoutInflater.from(a);
		this.history = searchhistory;
		this.activity = a;
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		if (history == null) {
			return 0;
		}
		// The list reference is kept as given, so the count follows later changes to the caller's
		// list.
		return history.size();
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
		View row = inflater.inflate(R.layout.history_list_row, parent, false);
		Button queryButton = (Button) row.findViewById(R.id.re_search);
		queryButton.setText(history.get(position));
		// The listener reads history at tap time. It fills the search field and calls
		// performClick, so the search runs through the button's own handler, and then it closes
		// the dialog.
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EngListActivity) activity).searchInput.setText(history.get(position));
				((EngListActivity) activity).searchButton.performClick();
				dialog.dismiss();
			}
		});
		return row;
	}

}
