/*
 * Binds a list of Document items to list rows built from the layout id given to the constructor.
 * Each row reuses the recycled view when there is one and otherwise inflates the layout. It then
 * fills a title, a subtitle, a date and an icon from the item at that position. The icon is found
 * by name among the app package's drawable resources each time a row is drawn. Items are read
 * straight from the list kept in this class.
 */
package com.cyverix.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyverix.R;
import com.cyverix.tools.Document;

import java.util.List;

public class DocListAdapter extends ArrayAdapter<Document> {
	private Context context;

	private int layoutId;

	private List<Document> items;

	public DocListAdapter(Context context, int layoutId,
			List<Document> items) {
		super(context, layoutId, items);
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
	}

	@Override
	public Document getItem(int position) {
		// Reads the list kept here, so an index outside the list throws just as List.get does.
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root the row is not attached to the list, and its root layout attributes
			// are not resolved against a parent.
			view = inflater.inflate(layoutId, null);
		} else {
			view = convertView;
		}

		Document item = items.get(position);

		// A null element leaves the row as it was, so a recycled row keeps whatever the earlier
		// item put in it.
		if (item != null) {
			TextView textView01 = (TextView) view.findViewById(R.id.TextView01);
			TextView textView02 = (TextView) view.findViewById(R.id.TextView02);
			TextView textViewDate = (TextView) view
					.findViewById(R.id.TextViewDate);

			ImageView imageView01 = (ImageView) view.findViewById(R.id.fd_Icon1);
			
			// For an icon name such as "x" this looks up "drawable/x" in the app's own package;
			// getIdentifier returns 0 when no drawable has that name.
			String pDrawableName = "drawable/" + item.getIconName();
			int pResourceId = context.getResources().getIdentifier ( pDrawableName, null, context.getPackageName() );
			Drawable pDrawable = context.getResources().getDrawable(pResourceId);

			imageView01.setImageDrawable(pDrawable);

			// Each text view is filled only if the layout has it, so a layout without a subtitle
			// or date view still works.
			if (textView01 != null) {
				textView01.setText(item.getTitle());
			}

			if (textView02 != null) {
				textView02.setText(item.getSubtitle());
			}

			if (textViewDate != null) {
				textViewDate.setText(item.getDate());
			}
		}

		return view;
	}

}
