package com.cyverix.main;

import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.FolderCheckAdapter;
import app.indexing.ReindexFlagTask;
import app.indexing.ResetNameIndexTask;

import com.cyverix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Chooses the folders to index (pref index_dir) and indexes them. The list starts with the stored
 * folders, all checked; "Add folder" picks another one, and unchecked folders are dropped. "Index"
 * then runs EngListActivity.onConfirm's steps: all four index flags set, the checked folders
 * saved, and ReindexFlagTask bound with this activity as host, whose status line shows progress.
 * With no folder checked, ResetNameIndexTask rebuilds the filename index alone.
 */
public class SetDirActivity extends MainActivity {
    private final ArrayList<String> paths = new ArrayList<String>();
    private boolean[] checked;
    private ListView folderList;
    private TextView statusText;
    private final LinkedList<ServiceConnection> serviceConnections = new LinkedList<ServiceConnection>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.prog152);
        String[] stored = MainActivity.app.getExistingPrefList("index_dir");
        if (stored != null)
            paths.addAll(Arrays.asList(stored));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        statusText = new TextView(this);
        statusText.setText(R.string.set_dir_hint);
        statusText.setPadding(16, 16, 16, 16);
        root.addView(statusText);
        folderList = new ListView(this);
        folderList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(folderList, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        Button addButton = new Button(this);
        addButton.setText(R.string.set_dir_add);
        Button indexButton = new Button(this);
        indexButton.setText(R.string.set_dir_index);
        buttons.addView(addButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(indexButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);

        checked = new boolean[paths.size()];
        Arrays.fill(checked, true);
        showFolders();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextApp.showDirectoryPicker(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        SetDirActivity.this, new TextApp.FileCallback() {
                    @Override
                    public void onFileSelected(File file) {
                        // A folder already listed is checked again rather than added twice.
                        int at = paths.indexOf(file.getAbsolutePath());
                        if (at < 0) {
                            paths.add(file.getAbsolutePath());
                            checked = Arrays.copyOf(checked, paths.size());
                            at = paths.size() - 1;
                        }
                        checked[at] = true;
                        showFolders();
                    }
                });
            }
        });

        indexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Collection<String> dirs = TextApp.getCheckedPaths(folderList, true);
                SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
                // With no folder checked only the filename index is built, and fc/dc keep their values.
                if (!dirs.isEmpty()) {
                    editor.putInt("fc", 1);
                    editor.putInt("dc", 1);
                }
                editor.putInt("fn", 1);
                editor.putInt("dn", 1);
                editor.commit();
                TextApp.saveStringSet(dirs, "index_dir");
                ServiceConnection s = TextApp.bindIndexService(dirs.isEmpty() ? new ResetNameIndexTask(SetDirActivity.this)
                        : new ReindexFlagTask(SetDirActivity.this), SetDirActivity.this);
                serviceConnections.add(s);
            }
        });
    }

    private void showFolders() {
        folderList.setAdapter(new FolderCheckAdapter(this, paths.toArray(new String[0]), checked));
    }

    /** Called from the index worker thread, so the text is set on the UI thread. */
    @Override
    public void updateStatus(final String message, String detail) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusText.setText(message);
            }
        });
    }

    @Override
    public void showResult(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!message.equals(""))
                    statusText.setText(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        for (ServiceConnection s : serviceConnections) {
            unbindService(s);
        }
        super.onDestroy();
    }
}
