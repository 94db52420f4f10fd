/*
 * Manages a list of file search results held in a FileSearcher and lets the user enter a selection
 * mode in a contextual action bar, then copy, move or delete the checked entries. Copy and move go
 * through a directory picker and a confirm dialog into transferFiles. It pairs each source file
 * with a target path, asks about every existing target through a blocking dialog, and hands the
 * accepted pairs to FileOperationTask. selectedFlags holds one flag per entry of
 * fileIndex.results, and groupIds and groupIdsAlt hold group numbers index for index with results
 * and pendingResults, so removeEntry trims and renumbers them alongside those lists. onCreate must
 * run first, since it creates these lists and the searcher, and onPause writes
 * EngListActivity.savedObjects to a private file.
 */
package com.cyverix.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.callback.FileOperationTask;

import com.cyverix.R;
import com.cyverix.index.FileIndexer;
import com.cyverix.index.FileSearcher;
import com.cyverix.index.FileSearcher.SearchResult;
import com.cyverix.tools.StorageUtils;
import com.google.android.gms.ads.AdView;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileListActivity extends MainActivity
{
    /**
     * Replaced by a fresh FileIndexer on each action-item click; its isBusy answer decides whether
     * that click is handled at all.
     */
    private FileIndexer indexer;
    /**
     * Starting folder handed to the directory picker for both copy and move.
     */
    public File storageRoot = Environment.getExternalStorageDirectory();
    /**
     * Filled once in onCreate from StorageUtils.getMountedPaths(); null before that.
     */
    public String[] storagePaths = null;
    
    public int photoViewerOpen = 0;

  /**
   * Shows the overwrite dialog and blocks the calling thread in a nested Looper.loop() until a
   * button is pressed or the dialog is cancelled. It returns 1 overwrite, 2 overwrite all, 3 skip,
   * 4 skip all or 5 cancel. The thread must have a Looper, because the Handler binds to it; while
   * waiting, that looper keeps dispatching other events.
   */
  private int askOverwrite(String msg)
  {
    // Throwing from the handler ends the Looper.loop() below
    final Handler handler = new Handler() 
    {
      @Override
      public void handleMessage(Message mesg) 
      {
        throw new RuntimeException();
      }
    };

    View dialogView = getLayoutInflater().inflate(R.layout.file_exist,null);
    // We get references to the dialog buttons.
    Button btnOverwrite = (Button) dialogView.findViewById(R.id.btn_overwrite);
    Button btnOverwriteAll = (Button) dialogView.findViewById(R.id.btn_overwrite_all);
    Button btnSkip = (Button) dialogView.findViewById(R.id.btn_skip);
    Button btnSkipAll = (Button) dialogView.findViewById(R.id.btn_skip_all);
    Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
    
    TextView MsgView = (TextView) dialogView.findViewById(R.id.top05);
    MsgView.setText(msg);
    btnSkipAll = (Button) dialogView.findViewById(R.id.btn_skip_all);
    btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("");
    builder.setMessage("");
    builder.setView(dialogView);
    // Clicks are delivered on this thread's looper, so none can reach the buttons until the
    // listeners below are set and the nested Looper.loop() starts.
    final AlertDialog overwrite = builder.show();
      btnOverwrite.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The choice is stored in the field before the message is sent, so it is already set when
        // the handler's throw ends the nested loop and the method reads it.
        overwriteChoice = 1;
        handler.sendMessage(handler.obtainMessage());
      }
    });
    
     btnOverwriteAll.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        overwriteChoice = 2;
        handler.sendMessage(handler.obtainMessage());
      }
    });
    
    
     btnSkip.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        overwriteChoice = 3;//skip
        handler.sendMessage(handler.obtainMessage());
      }
    });
    
     btnSkipAll.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        overwriteChoice = 4;//skip all
        handler.sendMessage(handler.obtainMessage());
      }
    });
    
    btnCancel.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        overwriteChoice = 5;
        handler.sendMessage(handler.obtainMessage());
      }
    });
    // Back or a touch outside cancels the dialog, which answers as the cancel button does.
    overwrite.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialog)
      {
        overwriteChoice = 5;
        handler.sendMessage(handler.obtainMessage());
      }
    });

    //We hold the thread until the user does some action on the dialog
    try { Looper.loop(); }
    catch(RuntimeException e2) {}
    //We got the user selection
    overwrite.dismiss();
    //To return the variable it is necessary to declare an instance variable
    return overwriteChoice;
  
  }
  /**
   * Written by the dialog callbacks and read once the nested loop ends; it keeps the last answer
   * between calls.
   */
  private int overwriteChoice;
  /**
   * Rewrites group numbers in place so runs of equal values count up from 0: [3,3,7,7,7,2] becomes
   * [0,0,1,1,1,2]. Separate runs of the same value stay separate groups, so [5,9,5] becomes
   * [0,1,2]. removeEntry calls it after dropping an index so the numbers stay consecutive.
   */
  private void renumberGroups(ArrayList<Integer> listGroups)
  {
        // Works from a copy because the caller's list is cleared and refilled as the result.
        ArrayList<Integer> tempGroups = new ArrayList<Integer>();
        tempGroups.addAll(listGroups);
        listGroups.clear();
        int pathNo = -1;
        int groupNo = -1;
        for (int i = 0; i < tempGroups.size(); i++)
        {
            if (tempGroups.get(i) != pathNo)
                groupNo++;
            listGroups.add(groupNo);
            pathNo = tempGroups.get(i);
        }
  }
    
    /**
     * Static, so every instance shares it; it is set when selection mode starts and cleared in
     * onDestroyActionMode.
     */
    public static boolean selectMode = false;
    protected ActionMode actionMode;
    protected FileSearcher fileIndex;
    /**
     * One flag per entry of fileIndex.results, index for index; rebuilt whenever selection mode
     * starts or select-all is toggled.
     */
    public ArrayList<Boolean> selectedFlags;
    /**
     * Group numbers parallel to fileIndex.results; removeEntry trims them only when this activity
     * is an EngListActivity.
     */
    public ArrayList<Integer> groupIds;
    /**
     * Group numbers parallel to fileIndex.pendingResults, kept the same way as groupIds.
     */
    public ArrayList<Integer> groupIdsAlt;
    /**
     * Set in onCreateActionMode; updateSelectionCount may only be called after that.
     */
    private TextView selectionCountView;
    
    /**
     * Bound to the main looper, so anything given to postToMainThread runs on the UI thread
     * whatever thread posts it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static void postToMainThread(Runnable r) {mainHandler.post(r);}
    /**
     * Starts selection mode. It resets the flags to false, one per current result, refreshes the
     * list so rows redraw, and opens the contextual action bar whose callback runs copy, move and
     * delete.
     */
    public void startSelectionMode() {
        final SearchResultAdapter fileListAdapter = (SearchResultAdapter) listFragment.getListAdapter();
        selectMode = true;
        selectedFlags.clear();
        for (SearchResult result : fileIndex.results)
            selectedFlags.add(false);
        fileListAdapter.notifyDataSetChanged();
    
        // Kept in a field so onActionItemClicked can finish the mode once an action is handled.
        actionMode = startActionMode(new ActionMode.Callback() {
            // Takes a batch of checked entries that share one filename. With two or more it shows
            // every path in a dialog and returns true; with one or none it returns false. Copying
            // or moving such a batch into one folder would give them the same target name.
            private boolean warnDuplicateNames(ArrayList<SearchResult> checkedItems) {
                if (checkedItems.size() <= 1)
                    return false;
                StringBuilder duplicatedNames = new StringBuilder("");
                for (SearchResult item1 : checkedItems)
                    duplicatedNames.append(item1.path + "/" + item1.filename + "\n\n");
                duplicatedNames.append("\n").append("The filenames above are the same, can't be copied/moved to the same folder. " + "Please reselect them to continue.");
                TextApp.showMessageDialog(duplicatedNames.toString(), FileListActivity.this, null);
                return true;
            }
        
            @Override 
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // If isBusy reports work in progress, returning false declines the click and
                // leaves the action mode open.
                indexer = new FileIndexer();
                indexer.setHost(FileListActivity.this);
                if (indexer.isBusy())
                    return false;
                // Read from the list view's checked state at click time; the copy and move confirm
                // dialogs read it again when OK is pressed.
                final Collection<SearchResult> checkedItems = TextApp.getCheckedItems(listFragment.getListView(),fileIndex);
                ArrayList<SearchResult> dupedNameList = new ArrayList<SearchResult>(checkedItems);
                ArrayList<SearchResult> groupedNames = new ArrayList<SearchResult>();
                // Sorting a copy by name puts equal filenames next to each other, so one pass can
                // cut it into batches of the same name. Names a, b, b, c give batches [a], [b, b]
                // and [c], and only [b, b] triggers the warning, which returns early and keeps the
                // action mode open.
                if ((item.getItemId() == R.id.am_copy || item.getItemId() == R.id.am_move) && !dupedNameList.isEmpty()) {
                    FileListActivity.this.sortEntries(0, 0, dupedNameList); // by file name, ascending
                    String currName = dupedNameList.get(0).filename;
                    for (int i = 0; i < dupedNameList.size(); i++) {
                        if (! dupedNameList.get(i).filename.equals(currName)) {
                            if (warnDuplicateNames(groupedNames) == true)
                                return true;
                            groupedNames.clear();
                        }
                        currName = dupedNameList.get(i).filename;
                        groupedNames.add(dupedNameList.get(i));
                    }
                    if (warnDuplicateNames(groupedNames) == true) // check the extra batch
                        return true;
                }
                // Runs once the directory picker returns a folder; the move starts only when the
                // user presses OK in the dialog it shows.
                final TextApp.FileCallback moveFilesCallback = new TextApp.FileCallback() {
                    @Override 
                    public void onFileSelected(final File file) {
                        AlertDialog ad = new AlertDialog.Builder(FileListActivity.this)
                            .setTitle("Move files to...")
                            .setMessage(file.toString()) 
                            .setIcon(R.drawable.ic_noti_dict)
                            .setPositiveButton(FileListActivity.this.getString(R.string.strOk), new DialogInterface.OnClickListener() {
                                @Override 
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The checked rows are read again when OK is pressed, so the
                                    // move uses the list view's state at that moment.
                                    final Collection<SearchResult> checkedItems = TextApp.getCheckedItems(listFragment.getListView(), fileIndex);
                                    transferFiles("move", file.toString(), checkedItems);
                                    }
                                }
                            ) 
                            .setNegativeButton(FileListActivity.this.getString(R.string.strCancel), new DialogInterface.OnClickListener() { 
                                @Override 
                                public void onClick(DialogInterface dialog, int whichButton) { } 
                            })
                            .create();
                        ad.show();
                        // The message view can only be looked up after show(), because the dialog
                        // builds its content then.
                        TextView diaText = (TextView) ad.findViewById(android.R.id.message);
                        diaText.setTextSize(14);
                    }
                };
                // Same flow as the move callback, but it passes "copy" to transferFiles.
                final TextApp.FileCallback copyFilesCallback = new TextApp.FileCallback() {
                    @Override 
                    public void onFileSelected(final File file) {
                        AlertDialog ad = new AlertDialog.Builder(FileListActivity.this)
                            .setTitle("Copy files to...")
                            .setMessage(file.toString()) 
                            .setIcon(R.drawable.ic_noti_dict)
                            .setPositiveButton(FileListActivity.this.getString(R.string.strOk), new DialogInterface.OnClickListener() {
                                @Override 
                                public void onClick(DialogInterface dialog, int whichButton) {
                                        final Collection<SearchResult> checkedItems = TextApp.getCheckedItems(listFragment.getListView(), fileIndex);
                                        transferFiles("copy", file.toString(), checkedItems);
                                    }
                                }
                            ) 
                            .setNegativeButton(FileListActivity.this.getString(R.string.strCancel), new DialogInterface.OnClickListener() { 
                                @Override 
                                public void onClick(DialogInterface dialog, int whichButton) { } 
                            })
                            .create();
                        ad.show();
                        TextView diaText = (TextView) ad.findViewById(android.R.id.message);
                        diaText.setTextSize(14);
                    }
                };
                // Copy and move only open the picker here; the transfer itself starts later from
                // the picker and confirm callbacks.
                switch (item.getItemId()) {
                    case R.id.am_copy:
                            TextApp.showDirectoryPicker(storageRoot.getAbsolutePath(), FileListActivity.this, copyFilesCallback); //file paste
                        break;
                    case R.id.am_move: 
                            TextApp.showDirectoryPicker(storageRoot.getAbsolutePath(), FileListActivity.this, moveFilesCallback);
                        break;
                    case R.id.am_delete:
                        StringBuilder message = new StringBuilder("");
                        // The confirm text numbers at most 100 names and adds an ellipsis line
                        // after that. With 150 checked files it lists 1 to 100 then "......",
                        // while the title still says 150.
                        int count = 1;
                        for (SearchResult item1 : checkedItems) {
                            if (count > 100) {
                                message.append("...... \n");
                                break;
                            }
                            message.append(String.valueOf(count) + ". " + item1.filename + "\n");
                            count++;
                        }
                        final TextApp.ConfirmCallback confirmCallback = new TextApp.ConfirmCallback() { 
                            @Override 
                             public void onConfirm() {
                                FileOperationTask fileOperationTask = new FileOperationTask(checkedItems, null, "", FileListActivity.this, "delete");
                                fileOperationTask.execute();
                            }
                            @Override 
                            public void onCancel() { } 
                        };
                        TextApp.showConfirmDialog("Delete " + String.valueOf(checkedItems.size()) + " selected file(s)?", message.toString(), FileListActivity.this, confirmCallback);
                        break;
                }
                // Reached after every handled item, so the mode closes even while a picker or
                // confirm dialog is still waiting for the user.
                if (actionMode != null) {
                    actionMode.finish();
                }
                return true;
            }

            @Override 
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                View actionView = LayoutInflater.from(app).inflate(R.layout.action_mode, null);
                mode.getMenuInflater().inflate(R.menu.action_menu, menu);
                mode.setCustomView(actionView);
                CheckBox selectAll = (CheckBox) actionView.findViewById(R.id.am_select);
                selectionCountView = (TextView) actionView.findViewById(R.id.am_text);
                // The label starts as 0/N, where N is the number of results.
                int[] count = new int[] {0};
                String selectionCount = String.valueOf(count[0]) + "/" + String.valueOf(selectedFlags.size());
                selectionCountView.setText(selectionCount);
                // Toggling the box sets every flag to the same value, one per result, then
                // recounts. With 12 results, checking shows 12/12 and unchecking shows 0/12.
                selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
                    @Override 
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SearchResultAdapter fileListAdapter = (SearchResultAdapter) listFragment.getListAdapter();
                        selectedFlags.clear();
                        if (isChecked) {
                            for (SearchResult result : fileIndex.results)
                                selectedFlags.add(true);
                        } else {
                            for (SearchResult result : fileIndex.results)
                                selectedFlags.add(false);
                        }
                        fileListAdapter.notifyDataSetChanged();
                        int count = 0;
                        for (boolean selected : selectedFlags) {
                            if (selected)
                                count++;
                        }
                        updateSelectionCount(count);
                    }
                });
                return true;
            }

            @Override 
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed, so it is not
                // refreshed.
                return false;
            }

            @Override 
            public void onDestroyActionMode(ActionMode mode) {
                // The list is refreshed after the static flag is cleared so rows redraw with
                // selection mode off.
                selectMode = false;
                fileListAdapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Builds [source, target, extra] triples for every file under each item, asks about each
     * target that already exists, then starts one FileOperationTask with the kept items and
     * triples. An entry with an empty path has a full path in filename, which is split into folder
     * and name in place, changing the entry. Missing sources are dropped. A move into the item's
     * own folder is dropped, while a copy there gets a numbered name.
     */
    public void transferFiles(String operation, String destination, Collection<SearchResult> objects) {
        //operation is either "copy" or "move"
        ArrayList<File[]> duplicateFiles = new ArrayList<File[]>(); // 0 - origin file path, 1 - target file path, 2 - target file path
        ArrayList<File[]> oldAndNewNames = new ArrayList<File[]>();
        // Items that exist and pass the same-folder check; they go to the task together with the
        // file triples.
        Collection<SearchResult> overwriteFolders = new ArrayList<SearchResult>();
        for (SearchResult item : objects) {
            if (item.path.equals("")) {
                item.path = FilenameUtils.getPathNoEndSeparator(item.filename);
                item.filename = FilenameUtils.getName(item.filename);
            }
            File fileToTransfer = new File(item.path, item.filename);
            if (! fileToTransfer.exists() )
                continue;
            // an item can't be moved into the folder it is already in
            if ((StringUtils.strip(item.path,"/").equalsIgnoreCase(StringUtils.strip(destination,"/")) && operation.equals("move"))) 
                    continue;
            else
                    overwriteFolders.add(item);
        
            // A folder is expanded through app.listFilesRecursive, and a plain file is the only
            // element of its list.
            List<File> filesInside = new ArrayList<File>();
            if (fileToTransfer.isDirectory())
                filesInside = app.listFilesRecursive(fileToTransfer, false); // List of all files
            else
                filesInside.add(fileToTransfer); // List of one file
            for (File file : filesInside) {
                // Path relative to the item's folder: /sd/docs/a.txt with path /sd/docs gives
                // a.txt, and a file /sd/docs/pics/x.jpg from folder item pics gives pics/x.jpg.
                String relPathOfFile = StringUtils.removeStart(file.toString(), item.path + "/");
                // Only a copy gets here, since a move into its own folder was dropped above; the
                // comparison ignores case and outer slashes.
                if (StringUtils.strip(item.path,"/").equalsIgnoreCase(StringUtils.strip(destination,"/"))) {
                    // same location, need to rename
                    String topName = StringUtils.substringBefore(relPathOfFile, "/");
                    String rest = StringUtils.substringAfter(relPathOfFile, "/");
                    String ext;
                    int suffixNo;
                    // A copied a.txt becomes a(1).txt, or a(2).txt if a(1).txt exists. For
                    // pics/x.jpg the folder is numbered instead, giving pics(1)/x.jpg.
                    if (rest.equals("")) { // a single file: the number goes before its extension
                        String name = StringUtils.substringBeforeLast(topName, ".");
                        ext = "."+StringUtils.substringAfterLast(topName, ".");
                        topName = name;
                        suffixNo = 1;
                    } else { // inside a folder: the number goes after the top folder's name
                        ext = "/";
                        suffixNo = 1;
                    }
                    while (new File(destination, topName+"("+String.valueOf(suffixNo)+")"+ext).exists()) suffixNo++;
                    String numberedName = topName+"("+String.valueOf(suffixNo)+")"+ext;
                    relPathOfFile = numberedName + rest;
                }
                File targetFile = new File(destination, relPathOfFile);
                // Existing targets are held back for the overwrite question, and their third slot
                // repeats the target; new targets go straight to the transfer list with null
                // there.
                if (targetFile.exists()) 
                    duplicateFiles.add(new File[] {file, targetFile, targetFile});
                else
                    oldAndNewNames.add(new File[] {file, targetFile, null});
            }
        
        }
        
        // Answers apply in list order. Overwrite adds this pair, overwrite all adds it and every
        // later one, skip drops it, skip all drops the rest, and cancel returns before starting
        // anything.
        for (int i = 0; i < duplicateFiles.size(); i++) {
            File sourceFile = duplicateFiles.get(i)[0];
            File targetFile = duplicateFiles.get(i)[1];
            Date lastModDate = new Date(sourceFile.lastModified());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sourceDate = dateFormat.format(lastModDate);
            lastModDate = new Date(targetFile.lastModified());
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String targetDate = dateFormat.format(lastModDate);
            String sourceMsg = "Source:"+sourceFile.toString()+" "+String.valueOf(sourceFile.length())+"byte ("+
                TextApp.formatFileSize(sourceFile.length())+") "+sourceDate;
            String targetMsg = "Target:"+targetFile.toString()+" "+String.valueOf(targetFile.length())+"byte ("+
                TextApp.formatFileSize(targetFile.length())+") "+targetDate;
            // Blocks in a nested loop until the user answers, so the questions appear one at a
            // time.
            int choice = askOverwrite(sourceMsg+"\n\n"+targetMsg);
            if (choice == 1) { //overwrite
                oldAndNewNames.add(duplicateFiles.get(i));
            } else if (choice == 2) { // overwrite all
                oldAndNewNames.add(duplicateFiles.get(i));
                for (int k = i+1; k < duplicateFiles.size(); k++) {
                    oldAndNewNames.add(duplicateFiles.get(k));
                }
                break;
            } else if (choice == 3) {
                continue; //skip
            } else if (choice == 4) {
                break; // skip for the rest;
                
            } else if (choice == 5) {
                // Returning here means no task is created, so even files without a conflict are
                // not transferred.
                return;
            }
            
        }
        // Also runs when every item was dropped, with empty collections.
        FileOperationTask fileOperationTask = new FileOperationTask(overwriteFolders, oldAndNewNames, destination, this, operation);
        fileOperationTask.execute();
    }

    public FileSearcher getIndex() {
        return fileIndex;
    }
    
    /**
     * Removes every entry whose path and filename both match, from both results and
     * pendingResults, walking backwards so each removal leaves the indices still to visit
     * unchanged. For an EngListActivity the group number at that index goes too and the rest are
     * renumbered: groups [0,0,1,2] losing index 2 become [0,0,1].
     */
    public void removeEntry(SearchResult entry) {
        for (int i = fileIndex.results.size() - 1; i >= 0; i--) { // search files and folders exactly
            if (fileIndex.results.get(i).path.equals(entry.path) && fileIndex.results.get(i).filename.equals(entry.filename)) {
                fileIndex.results.remove(i);
                if (this instanceof EngListActivity && groupIds.size() > 0) { // prevents removing from an empty list
                    groupIds.remove(i);
                    renumberGroups(groupIds);
                }
            }
        }
        for (int i = fileIndex.pendingResults.size() - 1; i >= 0; i--) { // search files and folders exactly
            if (fileIndex.pendingResults.get(i).path.equals(entry.path) && fileIndex.pendingResults.get(i).filename.equals(entry.filename)) {
                fileIndex.pendingResults.remove(i);
                if (this instanceof EngListActivity && groupIdsAlt.size() > 0) { // prevents removing from an empty list
                    groupIdsAlt.remove(i);
                    renumberGroups(groupIdsAlt);
                }
            }
        }
    }
    
    /**
     * Changes only the filename of every matching entry in both lists; order is unchanged, so the
     * group lists need no update.
     */
    public void renameEntry(SearchResult entry, String newName) {
        for (int i = fileIndex.results.size() - 1; i >= 0; i--) { // search files and folders exactly
            if (fileIndex.results.get(i).path.equals(entry.path) && fileIndex.results.get(i).filename.equals(entry.filename))
                fileIndex.results.get(i).filename = newName; 
        }
        for (int i = fileIndex.pendingResults.size() - 1; i >= 0; i--) { // search files and folders exactly
            if (fileIndex.pendingResults.get(i).path.equals(entry.path) && fileIndex.pendingResults.get(i).filename.equals(entry.filename))
                fileIndex.pendingResults.get(i).filename = newName;
        }
    }
    
    public ActivatedListFragment listFragment;
    
    public int selectedPosition = -1;
    /**
     * Shows the count over the number of flags, e.g. 3/20.
     */
    public void updateSelectionCount(int count) {
        String selectionCount = String.valueOf(count) + "/" + String.valueOf(selectedFlags.size());
        selectionCountView.setText(selectionCount);
    }
    
    //This function sorts the file in the ArrayList passed in.
    //sortDirection: 0 ascending, 1 descending
    public void sortEntries(int sortOrder, int sortDirection, ArrayList<SearchResult> sortedResults) {
        // Sorts the given list in place, turning each key into a string and comparing
        // case-insensitively. Numeric keys are left-padded to a fixed width so text order matches
        // number order for values that fit that width.
        Collections.sort(sortedResults, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult a, SearchResult b) {
                String posComp1 = null;
    	        String posComp2 = null;
            
                switch (sortOrder) {
                    case 0: // file name
                        posComp1 = a.filename;
                        posComp2 = b.filename;
                        break;
                    case 1: // path
                        posComp1 = a.path+a.filename;
                        posComp2 = b.path+b.filename;
                        break;
                    case 2: // percent
                        // An empty or missing percent is replaced by "0.0" on the entry itself, so
                        // sorting changes the data.
                        if (a.percent == null || a.percent.equals(""))
                            a.percent = "0.0";
                        if (b.percent == null || b.percent.equals(""))
                            b.percent = "0.0";
                        // One decimal is kept by scaling by ten and truncating: "12.5" becomes
                        // 125, padded to " 125", so it sorts after "  98" from "9.8".
                        int percent1 = (int) (Float.valueOf(a.percent.toString())*10);
                        int percent2 = (int) (Float.valueOf(b.percent.toString())*10);
                        posComp1 = String.format("%4d", percent1);
                        posComp2 = String.format("%4d", percent2);
                        break;
                    case 3: // match count
                        // Splitting on "(" or ")" turns "abc(12)" into ["abc","12"], so index 1 is
                        // the count inside the first parentheses. A row without one counts 0.
                        String[] sCount1 = String.valueOf(a.matchCount).split("\\(|\\)");
                        String[] sCount2 = String.valueOf(b.matchCount).split("\\(|\\)");
                        String count1 = "0";
                        String count2 = "0";
                        if (sCount1.length >= 2)
                            count1 = sCount1[1];
                        if (sCount2.length >= 2)
                            count2 = sCount2[1];
                        posComp1 = String.format("%4d", Integer.valueOf(count1));
                        posComp2 = String.format("%4d", Integer.valueOf(count2));
                        break;
                    case 4: // date
                        // Compared as plain text, so the order follows time only if every modified
                        // string uses one fixed format.
                        posComp1 = a.modified;
                        posComp2 = b.modified;
                        break;
                    case 5: // size
                        // Sizes 2048 and 512 become thirteen-character strings with leading
                        // spaces, so the shorter number sorts first, as its value does.
                        posComp1 = String.format("%13d", Long.valueOf(a.size));
                        posComp2 = String.format("%13d", Long.valueOf(b.size));
                        break;
                    case 6: // type
                        posComp1 = FilenameUtils.getExtension(a.filename);
                        posComp2 = FilenameUtils.getExtension(b.filename);
                        break;
                    case 7: // title
                        posComp1 = a.title;
                        posComp2 = b.title;
                        break;
                }
            
                int ascendingComp = 0;
            	int descendingComp = 0;
            
            	// Only the comparison for the chosen direction is computed. Any other
            	// sortDirection leaves both at 0, so every pair compares equal and the stable
            	// Collections.sort keeps the current order.
            	if (sortDirection == 0) {
            		ascendingComp = posComp1.toLowerCase().compareTo(posComp2.toLowerCase());
            	}
            	if (sortDirection == 1) {
            		descendingComp = posComp2.toLowerCase().compareTo(posComp1.toLowerCase());
            	}
                int value = 0;
                value = ascendingComp != 0 ? ascendingComp : value;
            	value = descendingComp != 0 ? descendingComp : value;
            	return value; 
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        if (requestCode == 1 || requestCode == 2){
            if(resultCode == RESULT_OK){
                String filePath = data.getStringExtra("GetPath");
            }
        }
    }
    
    private AdView adView;
    @Override
        protected void onCreate(Bundle savedInstanceState) 
        {
            // Creates the searcher and the flag and group lists that selection, removal and
            // sorting use, and reads the mounted storage paths once.
            super.onCreate(savedInstanceState);
            storagePaths = StorageUtils.getMountedPaths();
            selectedFlags = new ArrayList<Boolean>();
            groupIds = new ArrayList<Integer>();
            groupIdsAlt = new ArrayList<Integer>();
            fileIndex = new FileSearcher();
        }
        
        @Override
        public View onCreateView(String name,Context context, AttributeSet attrs)
        {
            return super.onCreateView(name,context, attrs);
        }
        
        @Override
        protected void onStart()
        {
            super.onStart();
        }	
        
        @Override
        protected void onResume()
        {
            super.onResume();
        }
        
        @Override
        protected void onPause()
        {
            // The ad view is paused only if it was set.
            if (adView != null) {
                adView.pause();
            }
            super.onPause();
            //Keep data to file if the app has been killed.
            try
            {
                // Serializes EngListActivity.savedObjects into myObjects.txt in app-private
                // storage on every pause, replacing the previous copy. An object that is not
                // Serializable makes writeObject throw an IOException, which is only printed.
                FileOutputStream fos = openFileOutput("myObjects.txt",
                Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(EngListActivity.savedObjects);
                oos.close();
                fos.close();
            }
            catch(FileNotFoundException fnfe)
            {
                System.out.println("File not found");
            }
            catch(IOException ioe)
            {
                System.out.println("Error initializing stream");
            }
        }
    
    @Override
        protected void onStop()
        {
            super.onStop();
        }

  }
