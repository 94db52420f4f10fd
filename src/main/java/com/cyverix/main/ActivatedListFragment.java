package com.cyverix.main;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyverix.tools.ItemLongPressTask;
import com.cyverix.tools.ItemSelectListener;

/**
 * 활성화된 항목 위치를 유지하고 항목 선택을 액티비티 콜백으로 전달하는 리스트 프래그먼트.
 */
public class ActivatedListFragment extends ListFragment implements ItemSelectListener {
    // 액티비티에서 분리되었을 때 사용하는, 아무 일도 하지 않는 콜백.
    private static Callbacks NO_OP_CALLBACKS = new Callbacks() {
        @Override
        public void onRowSelected(int position) {
        }

        @Override
        public void onRowActivated(int position) {
        }
    };
    /**
     * Starts with, and returns to, a no-op instance, so callbacks is never null before attach or
     * after detach.
     */
    private Callbacks callbacks = NO_OP_CALLBACKS;
    private int activatedPosition = ListView.INVALID_POSITION;
    private Handler handler;
    private ItemLongPressTask longPressTask;

    /**
     * INVALID_POSITION unchecks the previously activated row. The position is stored so
     * onSaveInstanceState can persist it.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        activatedPosition = position;
    }

    /** 리스트뷰 아이템 선택시 호출 **/
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        callbacks.onRowActivated(position);
    }

    /**
     * attached to an activity.
     *
     * @param activity The Activity to attach the fragment to.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if ((activity instanceof Callbacks) == false) {
            // The host must implement Callbacks; any other activity fails here at attach time.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        // 결국 이 아래의 Callbacks는 implement Callbacks 된, fragment를 활용하는 Activity이고
        // 사실은 아래 onRowSelected나 onRowActivated를 처리하는 곳은 Activity의 구현부이다.
        callbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 구성 변경 시에도 인스턴스를 유지한다.
        setRetainInstance(true);
        // Shared with ItemLongPressTask and cleared in onDestroy, so queued tasks do not run after
        // the fragment is gone.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the dummy implementation.
        callbacks = NO_OP_CALLBACKS;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        callbacks.onRowSelected(position);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // A single ItemLongPressTask is reused; later clicks reset it with the new row.
        if(longPressTask == null) {
            longPressTask =
                    new ItemLongPressTask(listView, view, position, id, handler, listView, this);
        } else {
            longPressTask.reset(listView, view, position, id);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved only when one is set; onViewCreated restores it.
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt("activated_position", activatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }

        // 롱클릭 이벤트는 소진(consumed) 처리한다.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                return true;
            }
        });
    }

    public interface Callbacks {
        void onRowSelected(int position);   // 리스트 아이템을 클릭했을 때 호출된다.

        void onRowActivated(int position);  // ItemSelectListener로 아이템이 선택됐을 때 호출된다.
    }
}
