/*
 * Shows the hit snippets of a search result as a single-choice list and forwards a tapped row to
 * the detail fragment of the hosting activity. The search result must be assigned before
 * onActivityCreated; otherwise the list shows an empty message. Row text size comes from
 * preferences in onResume and is pushed into the existing adapter.
 */
package com.cyverix.main;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.cyverix.R;
import com.cyverix.index.ShowBase;

/**
 * onPageInfo has an empty body, so page info reported to this fragment is discarded.
 */
public class EngListFragment extends ListFragment implements DetailFragment.PageInfoListener {
    public SnippetAdapter adapter = null;
    public ShowBase searchResult;
    private String textSizeValue;
    private TextApp app;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final EngListActivity activity = (EngListActivity)getActivity();

        if(searchResult != null) {
            adapter = new SnippetAdapter(activity, searchResult);
            adapter.setTextSize(textSizeValue);
            setListAdapter(adapter);
        } else {
            setListAdapter(null);
            TextApp.showEmptyMessage(activity, getListView(),
                    activity.getResources().getString(R.string.mark01), "top");
        }

        // Single choice keeps the tapped row checked, so the selector color marks the hit
        // currently shown.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setSelector(R.color.MistyRose);
        getListView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.AliceBlue));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (TextApp)TextApp.getAppContext();
        // The instance survives configuration changes, so searchResult and the adapter are kept
        // across a rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eng_list, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The detail font is reapplied before the jump, and the row position is used directly as
        // the hit index: direction 0 makes moveToHit jump to that index rather than move relative
        // to the current hit.
        String sKey = "font_eng_detail";
        String size = app.prefStore.prefs.getString(sKey, "16");
        float fSize = Float.valueOf(size);
        ((EngListActivity)getActivity()).resultFragment.textView.setTextSize(fSize);
        ((EngListActivity)getActivity()).resultFragment.moveToHit(0, position);
    }

    @Override
    public void onResume() {
        super.onResume();
        String sKey = "font_eng_list_rowText2";
        // Row text uses its own preference key, default "16", separate from the detail font.
        this.textSizeValue = app.prefStore.prefs.getString(sKey, "16");
        if (adapter != null) adapter.setTextSize(this.textSizeValue);
    }

    @Override
    public void onPageInfo(String info) {
    }
}
