package com.cyverix.tools;

import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Tells a single tap on a list row from a double tap. A tap arms this task on the handler; when the
 * double-tap timeout passes it reports onItemClick. A second tap on the same row before that
 * cancels it and reports onItemSelected instead. A tap on another row re-arms it for that row.
 */
public class ItemLongPressTask implements Runnable {
    private final Handler handler;
    private final ItemSelectListener listener;
    private ListView list;
    private View row;
    private int position;
    private long id;
    private boolean pending = false;

    /** listView is the list the rows belong to; ActivatedListFragment passes its list for both. */
    public ItemLongPressTask(ListView list, View row, int position, long id, Handler handler,
            ListView listView, ItemSelectListener listener) {
        this.handler = handler;
        this.listener = listener;
        reset(list, row, position, id);
    }

    public void reset(ListView list, View row, int position, long id) {
        handler.removeCallbacks(this);
        if (pending && position == this.position) {
            pending = false;
            listener.onItemSelected(list, row, position, id);
            return;
        }
        this.list = list;
        this.row = row;
        this.position = position;
        this.id = id;
        pending = true;
        handler.postDelayed(this, ViewConfiguration.getDoubleTapTimeout());
    }

    @Override
    public void run() {
        pending = false;
        listener.onItemClick(list, row, position, id);
    }
}
