package com.cyverix.tools;

import android.view.View;
import android.widget.AdapterView;

/**
 * The two row gestures ItemLongPressTask tells apart: onItemClick for a single tap, onItemSelected
 * for a double tap.
 */
public interface ItemSelectListener {
    void onItemSelected(AdapterView<?> parent, View view, int position, long id);

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
