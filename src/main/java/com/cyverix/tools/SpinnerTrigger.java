package com.cyverix.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that calls its OnItemSelectedListener again when the entry already shown is picked,
 * so a history entry can be applied once more.
 */
public class SpinnerTrigger extends Spinner {

    public SpinnerTrigger(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The drop-down and the dialog popup both pick through this. */
    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same && getOnItemSelectedListener() != null)
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
