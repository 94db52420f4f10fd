package com.cyverix.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The document text of DetailFragment. With scrollable false (page-by-page mode) it keeps its
 * place: the fragment turns pages itself.
 */
public class STextView extends TextView {
    public boolean scrollable = true;

    public STextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollable)
            super.scrollTo(x, y);
    }
}
