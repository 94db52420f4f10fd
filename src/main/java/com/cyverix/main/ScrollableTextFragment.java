/*
 * Base fragment for a scrolling text view that saves its position as a character offset plus a
 * fraction of a line, so the same text comes back to the same place after it reflows.
 * onSaveInstanceState stores that value from getScrollFraction, and onActivityCreated replays it
 * through scrollToFraction once the view has a layout. The instance is retained across recreation.
 * textView and gestureListener must be set before onStart, which wires touches to a
 * GestureDetector.
 */
package com.cyverix.main;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyverix.tools.BlockScrollView;
import com.cyverix.tools.STextView;

public class ScrollableTextFragment extends Fragment {
    protected STextView textView;
    TextApp app;
    public String pathText = null;
    public String pageText;
    public int pageIndex;
    public float savedScrollFraction = 0;
    protected boolean restoreScroll = false;
    protected boolean selectable = false;
    protected GestureDetector.SimpleOnGestureListener gestureListener;
    protected GestureDetector gestureDetector;
    protected BlockScrollView scrollView;
    protected int textLength;
    
    float getScrollFraction() { // returns the offset of the first visible line's first character plus the part of a line scrolled above it
        int scrollY = textView.getScrollY();
        Layout layout = textView.getLayout();
        if (layout == null) // no layout yet
            return 0;
        if (scrollY <= -layout.getTopPadding()) { // scrolled within the top padding
            return (float) (-layout.getTopPadding() - scrollY) / textView.getLineHeight();
        }
        // Taking the line at scrollY-1 and adding one gives the first line whose top is at or
        // below scrollY. With line height 40, scrollY 100 and that line's top at 120 starting at
        // character 250, the result is 250 + 20/40 = 250.5.
        int line = layout.getLineForVertical(scrollY-1) + 1;
        return layout.getLineStart(line) + (float) (layout.getLineTop(line) - scrollY) / textView.getLineHeight();
    }
    
    protected String getScrollDirection(TextView view, float last_y){
        //determine whether to scroll upward or downward.
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        String  direction="";
        // Compares a y in window coordinates with the centre of the view's visible area: below it
        // gives "bottom", at or above gives "top".
        if(last_y>bounds.centerY()){
            direction = "bottom";//down
        }else{
            direction = "top";//up
        }
        
        return direction;
    }
    
    void scrollToFraction(float scrollFraction) { // scrolls the line holding character floor(scrollFraction) to the top, shifted by the fractional part of a line
        int charOffset = (int) scrollFraction;
        // 250.5 with line height 40 gives character 250 and extraY 20, so the line holding
        // character 250 ends up 20 pixels below the top, the reverse of getScrollFraction.
        int extraY = (int) ((scrollFraction - charOffset) * textView.getLineHeight());
        Layout layout = textView.getLayout();
        if (layout == null) // return if there is no layout yet
            return;
        int lineNum = layout.getLineForOffset(charOffset);
        int yTop;
        // A saved value inside the top padding has offset 0, so it is measured from the padding
        // edge, matching how getScrollFraction produced it.
        if (lineNum == 0)
            yTop = -layout.getTopPadding();
        else
            yTop = layout.getLineTop(lineNum);
        int scrollY = yTop - extraY;
        textView.scrollTo(0, scrollY);
    }
    
    @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Replays only when restoreScroll is off, which onSaveInstanceState sets for
            // selectable text, and a zero value means the top, so nothing is done. Posting waits
            // for layout, since scrollToFraction returns early without one.
            if (!restoreScroll && savedScrollFraction != 0) { // restore the saved scroll position
                textView.post(new Runnable() {
                    public void run() {
                        scrollToFraction(savedScrollFraction);
                    }
                });
            }
        }
        
    @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            app =  (TextApp) TextApp.getAppContext();
            // Retaining the instance keeps fields such as savedScrollFraction and pageText when
            // the activity is recreated.
            setRetainInstance(true);        
        }
        
    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);

        }
        
    @Override
        public void onResume() {
            super.onResume();
        }
        
    @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Taken while the view still exists, so onActivityCreated can restore it later.
            savedScrollFraction = getScrollFraction();
            if (selectable) {
                restoreScroll = true;
                int restoreStart = textView.getSelectionStart();
                int restoreEnd = textView.getSelectionEnd();
            }
        }
        
    @Override
        public void onStart() {
            super.onStart();
            gestureDetector = new GestureDetector(getActivity(), gestureListener);
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on empty text are consumed and skip the detector; otherwise the
                    // detector sees the event and returning false lets the view handle it too.
                    if (textView.getText().length() == 0) {
                        return true;
                    }
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }
}
