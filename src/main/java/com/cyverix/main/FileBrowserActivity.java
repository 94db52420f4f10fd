/*
 * Lets the user walk the device's folders. loadFolder fills the shared fileIndex.results list from
 * a directory listing, sorts it, and hands it to resetList, which renumbers it, resets the
 * selection flags and has the list fragment's adapter redraw from those same lists. Tapping a row
 * opens a folder, which is recorded as recently accessed, or hands a file to MoreOptionsDialog.
 * The up, home, refresh, paste and new-folder actions all take the current path from folderName's
 * text and end in loadFolder or a rebuilt storage-root list. Each folder that loads is saved under
 * lastPath in preferences.
 */
package com.cyverix.main;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StatFs;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.dialog.MoreOptionsDialog;

import com.cyverix.R;
import com.cyverix.index.FileSearcher;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Browses folders using fileIndex.results as the list model. Each entry is a SearchResult whose type
 * is "fr" for a storage root, "fo" for a folder and "fn" for a file. An empty folderName text
 * marks the root list, which has no parent folder and no place to create a folder or paste.
 */
public class FileBrowserActivity
        extends FileListActivity
        implements ActivatedListFragment.Callbacks
{
    /**
     * Holds the path of the folder being shown, and serves as navigation state: up, refresh, paste
     * and new-folder all read their path from this text.
     */
    public TextView folderName;
    private ImageButton upButton;
    private ImageButton refreshButton;
    private Button folderUpButton;
    private ImageButton homeButton;
    private SearchResultAdapter listAdapter;
    public Button pasteButton;
    /**
     * Set only by the new-folder dialog, then passed to loadFolder as the name to highlight.
     */
    private String newFolderName;

    @Override
    public void onRowSelected(int position) {
        // The position refers to fileIndex.results as last loaded, so it must come from the list
        // currently on screen.
        File file = TextApp.getResultFile(position, fileIndex);
        // Nothing else happens when TextApp.checkFileExists returns false.
        if (! TextApp.checkFileExists(file, FileBrowserActivity.this))
            return;

        MoreOptionsDialog myDialogs = new MoreOptionsDialog();

        // A folder replaces the list in place and is recorded together with EngListActivity's
        // saved matches and phrases; a file is passed to MoreOptionsDialog.openFile instead.
        if (file.isDirectory()) {
            loadFolder(file.toString(),
                    null);
            myDialogs.recordRecentAccess(
                    file,
                    EngListActivity.savedObjects.extraMatches,
                    EngListActivity.savedObjects.extraPhrases);
        } else {
            myDialogs.openFile(file, FileBrowserActivity.this);
        }
    }

    @Override
    public void onRowActivated(int position) {

    }

    /**
     * Numbers every entry from 1, padded to three places (entry 7 becomes "  7"). It then rebuilds
     * selectedFlags with one false per entry so selection indexes line up with the new list, and
     * sets the highlight text and redraws. It must run after fileIndex.results is complete,
     * because the flags are sized from it.
     */
    public void resetList(String pathName) {
        int i = 0;
        for (FileSearcher.SearchResult r: fileIndex.results) {
            r.rank = String.format("%3d", ++i);
        }
        selectedFlags.clear();
        for (FileSearcher.SearchResult ignored: fileIndex.results)
            selectedFlags.add(false);
        SearchResultAdapter adapter = (SearchResultAdapter) listFragment.getListAdapter();
        adapter.setHighlightText(pathName);
        adapter.notifyDataSetChanged();
    }

    /**
     * Lists folderPath and replaces the shown entries only when that listing succeeds. A path that
     * is not a readable directory makes listFiles return null, which leaves the list, the title
     * and the preferences untouched. pathName goes on to resetList as the highlight text.
     */
    public void loadFolder(String folderPath, String pathName) {
        File file = new File(folderPath);
        File[] files = file.listFiles();
        if (files == null)
            return;

        fileIndex.results.clear();
        folderName.setText(folderPath);
        // The folder button of the main screen opens the browser here next time.
        MainActivity.app.prefStore.prefs.edit().putString("lastPath", folderPath).commit();

        MoreOptionsDialog myDialogs = new MoreOptionsDialog();
        myDialogs.attachActivity(FileBrowserActivity.this);
        String clipboardName = myDialogs.getClipboardLabel();
        // The paste button is hidden first and shown again only when the clipboard label is one of
        // the two labels checked below; any other label, or none, keeps it hidden. Its text tells
        // copy from move.
        pasteButton.setVisibility(View.GONE);
        if (clipboardName != null) {
            if (clipboardName.equals("docsearch copy")) {
                pasteButton.setVisibility(View.VISIBLE);
                pasteButton.setText("Paste here (copy)");
            } else if (clipboardName.equals("docsearch cut")) {
                pasteButton.setVisibility(View.VISIBLE);
                pasteButton.setText("Paste here (move)");
            }
        }

        int i = 0;
        for (File f : files) {
            String rank = String.format("%3d", ++i);
            // Date and size are stored as plain numbers in text: milliseconds since the epoch and
            // bytes.
            String date = String.valueOf(f.lastModified());
            String size = String.valueOf(f.length());
            String type = f.isDirectory() ? "fo" : "fn";
            FileSearcher.SearchResult r = new FileSearcher.SearchResult(
                    f.getName(), " ", null,
                    f.getParent(), null, null, rank, date, size, type);
            fileIndex.results.add(r);
        }
        // resetList renumbers after this sort, so the ranks set in the loop above are replaced and
        // the numbering follows the sorted order.
        sortEntries(0, 0, fileIndex.results);
        resetList(pathName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager has already restored the fragment, so it is found by
        // its tag; adding it again would put a second list on top of it.
        if (savedInstanceState != null) {
            listFragment = (ActivatedListFragment)
                    getFragmentManager().findFragmentByTag("list_tag");
        } else {
            // Create an instance of list fragment
            listFragment = new ActivatedListFragment();

            // Add the fragment to the activity.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.browser_list, listFragment, "list_tag").commit();
        }
        // The commit above is only scheduled, so the fragment attaches after this layout provides
        // R.id.browser_list.
        setContentView(R.layout.activity_browser);
        folderName = (TextView) findViewById(R.id.folder_name);
        upButton = (ImageButton) findViewById(R.id.folder_up);
        refreshButton = (ImageButton) findViewById(R.id.btn_refresh);
        ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        folderUpButton = (Button) findViewById(R.id.folder_up_button);
        homeButton = (ImageButton) findViewById(R.id.folder_home);
        pasteButton = (Button) findViewById(R.id.paste_button);

        // The adapter keeps references to selectedFlags and fileIndex.results, so they must be
        // mutated in place, not replaced.
        listAdapter = new SearchResultAdapter(FileBrowserActivity.this,
                selectedFlags, fileIndex.results, groupIds);
        listFragment.setListAdapter(listAdapter);

        // On the root list (empty path) this does nothing. On a storage root it shows the root
        // list again, and otherwise it loads the parent.
        upButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String currentPath = folderName.getText().toString();
                // Strips the last path segment, for example "/a/b/c" becomes "/a/b".
                String parentPath = FilenameUtils.getFullPathNoEndSeparator(currentPath);
                if (currentPath.equals(""))
                    return;
                // From a storage root, going up leads to the list of roots rather than to the
                // root's parent folder.
                if (Arrays.asList(storagePaths).contains(currentPath))
                    homeButton.performClick();
                else {
                    loadFolder(parentPath, null);
                }
            }
        });

        // Pastes into whatever folder folderName shows at the moment of the tap.
        pasteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoreOptionsDialog myDialogs = new MoreOptionsDialog();
                myDialogs.attachActivity(FileBrowserActivity.this);
                myDialogs.pasteFromClipboard(folderName.getText().toString());
            }
        });

        // Re-reads the folder named in folderName. On the root list that text is empty, new
        // File("") lists nothing and listFiles returns null, so the screen stays as it is.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoreOptionsDialog myDialogs = new MoreOptionsDialog();
                myDialogs.attachActivity(FileBrowserActivity.this);

                loadFolder(folderName.getText().toString(), null);
            }
        });

        // Ends any open action mode first, then closes the browser.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (actionMode != null)
                    actionMode.finish();
                finish();
            }
        });

        folderUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                upButton.performClick();
            }
        });

        // Builds the root list: one "fr" entry per storagePaths item, the first labelled internal
        // and every later one external, with total and free space taken from StatFs. If StatFs
        // throws for a path, the entry still appears and its text reads "Total:null   Free:null".
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fileIndex.results.clear();
                int i = 0;
                for (String storagePath : storagePaths) {
                    String typeName = i == 0 ? "Internal storage" :
                            "External storage";
                    String totalSize = null, freeSize = null;
                    try {
                        StatFs stat = new StatFs(storagePath);
                        // Sizes are block counts times block size in long arithmetic. For example,
                        // 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which is beyond
                        // the int range.
                        long blockSize = stat.getBlockSize();
                        long totalBlocks = stat.getBlockCount();
                        long availableBlocks = stat.getAvailableBlocks();
                        totalSize = TextApp.formatFileSize(totalBlocks * blockSize);
                        freeSize = TextApp.formatFileSize(availableBlocks * blockSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String rank = String.format("%3d", ++i);
                    FileSearcher.SearchResult r = new FileSearcher.SearchResult(
                            storagePath, "Total:" + totalSize + "   Free:" + freeSize, typeName,
                            "", "", null, rank, "", "", "fr");
                    fileIndex.results.add(r);
                }
                resetList("");
                folderName.setText("");
                // loadFolder normally decides the paste button, and it is not called here, so the
                // button is hidden directly.
                pasteButton.setVisibility(View.GONE);
            }
        });
        Bundle extras = getIntent().getExtras();
        // An empty or absent "folder_name" (no folder shown yet) opens the storage roots.
        // "high_light" may be absent, and then nothing is highlighted.
        if (extras != null && !extras.getString("folder_name", "").equals("")) {
            String dirName = extras.getString("folder_name");
            String pathName = extras.getString("high_light");
            loadFolder(dirName, pathName);
        }
        else
            homeButton.performClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu1, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The message shows the path from when the dialog opened, but OK reads folderName again,
        // so the folder is created wherever the browser is when OK is pressed.
        if (id == R.id.optNewFolder) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Create new folder:");
            builder.setMessage("Please type the folder name below. The folder will be created in "
                    + folderName.getText().toString());
            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(input);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (folderName.getText().toString().equals("")) {
                        TextApp.showMessageDialog("Can't create a directory here!",
                                FileBrowserActivity.this, null);
                        return;
                    }
                    newFolderName = input.getText().toString();
                    // The typed name is used as given. An existing file or folder with that name
                    // is refused; otherwise mkdir runs and the list reloads with the new name
                    // highlighted.
                    File file = new File(folderName.getText().toString(), newFolderName);
                    if (file.exists()) {
                        TextApp.showMessageDialog("File exists!", FileBrowserActivity.this, null);
                    } else {
                        file.mkdir();
                        loadFolder(folderName.getText().toString(), newFolderName);
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else if (id == R.id.optBookmark) {
            Intent intent = new Intent(this, EngListActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing EngListActivity forward and closes the
            // activities above it, instead of starting a new one; the methodName extra travels
            // with the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("methodName", "handleFavoriteDirs");
            startActivity(intent);
        }


        // Every item is reported as handled, including ids that neither branch matches.
        return true;
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
