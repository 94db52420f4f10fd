/*
 * Adapts a string array to list rows, each row inflated from wizard_list_row with its string
 * placed in the v_from text view.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyverix.R;

public class WizardListAdapter extends BaseAdapter {

    String [] items;

    LayoutInflater inflater;

    public WizardListAdapter(Activity activity, String[] items) {

        inflater = LayoutInflater.from(activity);

        this.items = items;

    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of an exception.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view1, ViewGroup viewGroup) {

        View v = view1;

        // A recycled row passed in by the list is reused; inflation happens only when none is
        // given.
        if (v == null) {
            v = inflater.inflate(R.layout.wizard_list_row, viewGroup, false);
        }

        ((TextView) v.findViewById(R.id.v_from)).setText(items[i]);


        return v;
    }
}
