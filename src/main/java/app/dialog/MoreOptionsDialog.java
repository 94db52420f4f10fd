/*
 * Shows a pop-up menu of actions for one entry of a file list: open, show in the in-app browser or
 * an outside file manager, info, rename, delete, bookmark toggling, share, multi-select, clipboard
 * copy, cut and paste, and filter. onCreateDialog attaches the host FileListActivity, reads the
 * entry position and two list-kind arguments, resolves the file, enables and labels the buttons,
 * and loads the bookmark lists from preferences. onClick then dismisses the dialog and branches on
 * the tapped button id, using that state. Copy and cut travel as a plain-text clip whose label
 * tells paste whether to copy or move. onCreate must run before onClick, since it creates the
 * preference editor the bookmark actions commit through.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cyverix.R;
import com.cyverix.index.FileIndexer;
import com.cyverix.index.FileSearcher;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.FileBrowserActivity;
import com.cyverix.main.FileListActivity;
import com.cyverix.main.MainActivity;
import com.cyverix.main.SearchData;
import com.cyverix.main.TextApp;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MoreOptionsDialog extends DialogFragment implements View.OnClickListener{
	
	/**
	 * Number of bookmarked directories loaded in onCreateDialog, 0 when none are stored; it bounds
	 * the loops that rebuild both bookmark lists.
	 */
	private int favoriteCount;
	/**
	 * Position of this entry's path within favoriteDirs, or -1 when it is not bookmarked.
	 */
	private int favoriteIndex;
	/**
	 * Created in onCreate from the app's preferences; both bookmark branches of onClick write and
	 * commit through it.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * The host activity's result index; position picks this dialog's entry out of its results
	 * list.
	 */
	private FileSearcher searchResults;
	private String[] favoriteDirs;
	private String[] favoriteNames;

	
	public Button infoButton;
	/**
	 * The entry's file, resolved from position in onCreateDialog and used by every action.
	 */
	private File file;
	private ClipData clipData;
	/**
	 * Index into searchResults.results, taken from the "pos" argument.
	 */
	private int position;
	
	/**
	 * True when the file is not among the stored bookmark directories, so the bookmark button adds
	 * rather than removes.
	 */
	private boolean isNewFavorite;
	private ClipboardManager clipboardManager;
	private FileListActivity activity;
	/**
	 * Each connection here is unbound from the activity in onDestroy.
	 */
	private LinkedList<ServiceConnection> serviceConnections = new LinkedList<ServiceConnection>();
	/**
	 * From the "type1" argument; "fn" disables the bookmark button.
	 */
	private String listType;
	/**
	 * From the "type2" argument; "v" disables the buttons that change files.
	 */
	private String listMode;
		
	private Intent createExplorerChooser(Intent baseIntent, Uri targetUri) {
        // Query the activities that can handle the base intent
        final PackageManager packageManager = getActivity().getPackageManager();

        Intent targetIntent;
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(baseIntent, 0);
        // No activity can handle the base intent at all, so there is nothing to filter.
        if (resInfos.isEmpty()) {
            return null;
        }

        List<Intent> intentList = new ArrayList<Intent>();
        for (ResolveInfo resInfo : resInfos) {
            targetIntent = new Intent(Intent.ACTION_VIEW);
            targetIntent.setDataAndType(targetUri, "*/*");

            final ActivityInfo activityInfo = resInfo.activityInfo;
            // Matching uses contains(), so any package whose name includes the given text
            // qualifies, not only an exact name.
            if ((activityInfo.packageName.contains("com.speedsoftware") && activityInfo.name.contains("explorer.Explorer"))
                || (activityInfo.packageName.contains("com.estrongs") && activityInfo.name.contains("FileExplorerActivity")) //ESFileExplorer
                || (activityInfo.packageName.contains("org.openintents") && activityInfo.name.contains("filemanager.FileManagerActivity"))	//Open Intents file manager
                || (activityInfo.packageName.contains("com.lonelycatgames") && activityInfo.name.contains("Xplore.Browser"))	//X-Plore file manager
            	){
                targetIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                intentList.add(targetIntent);
            }
        }
        if (intentList.size() > 0) {
            // The first match is removed to become the chooser's main target, so it is not listed
            // again among the extra intents; with three matches the chooser gets one main target
            // and two initial intents.
            Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Select a file explorer");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
            return chooserIntent;
        }

        return null;
    }
	
	//hand the apk to the package installer
	private void installApk(Activity activity, File file) {
     try {
    	if (Build.VERSION.SDK_INT>=24) {
    		Uri apkUri = FileProvider.getUriForFile(activity, "com.cyverix.provider",file);
    		Intent installIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive");
    		installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		activity.startActivity(installIntent);
    	}else{
	         Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	         intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         activity.startActivity(intent); 
      }

     } catch (Exception e) {
 	     // Any failure, including no installer being found, is only logged; openFile still reports
 	     // 1 for apk files.
 	     e.printStackTrace();
     } 	 
	}
	
	//check if the external files explorer exists
	private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
	    try {
	        // getPackageInfo throws NameNotFoundException when the package is absent, which is
	        // turned into false.
	        packageManager.getPackageInfo(packagename, 0);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Asks for a new name with the current one prefilled. On OK the file is renamed within its own
	 * directory; on success the list entry is renamed, the new path is indexed into each enabled
	 * index and a media scan is started. A result message is shown and the host list reloaded
	 * whether or not the rename worked.
	 */
	private void showRenameDialog(File file, final FileListActivity activity, final FileSearcher.SearchResult result) {
				
		final File from = file;
		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Rename file:");
		alert.setMessage("Please type the new file name below. ");
		final EditText nameEdit = new EditText(activity);
		nameEdit.setText(FilenameUtils.getName(file.toString()));	//prefill the current file name
		nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);	//input type is plain text
		alert.setView(nameEdit);
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					String newName = nameEdit.getText().toString();
					// The new name is appended directly to FilenameUtils.getFullPath's result, so that string must
					// already end with a separator.
					String parent = FilenameUtils.getFullPath(from.toString());
					// For a file at "/sdcard/docs/a.txt" and input "b.txt", parent is
					// "/sdcard/docs/" and the target becomes "/sdcard/docs/b.txt".
					File to = new File(parent + newName);
					String message;
					
					File f;
					// renameTo signals failure by returning false, not by throwing.
					if (from.renameTo(to)){
						activity.renameEntry(result, newName);
						FileIndexer indexer = new FileIndexer();
						// Null slots in the enabled-index array are skipped below.
						List<File> indexes = Arrays.asList(indexer.getEnabledIndexes());
						for(int i = 0; i < indexes.size(); ++i) {
							f = indexes.get(i);
							if (f != null){
								indexer.indexPath(to.toString(), false, f, true);
							}
						}
						// The scan's completion callback does nothing, so the rename never waits
						// on it.
						MediaScannerConnection.scanFile(activity, new String[] { to.toString() }, null, new MediaScannerConnectionClient() {
							@Override
							public void onMediaScannerConnected() {}

							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
						
						message = "Rename successfully!";	
					}else{
						message = "Fail to rename this file!";
					}					
					TextApp.showMessageDialog(message, activity, null);
					
					// The browser reloads the folder named in its own folder field rather than the
					// renamed file's folder.
					if (activity instanceof EngListActivity)
						((EngListActivity)activity).refreshList(null);
					else if (activity instanceof FileBrowserActivity){
						FileBrowserActivity fbActivity = (FileBrowserActivity)activity;
						String curDir = fbActivity.folderName.getText().toString();
						fbActivity.loadFolder(curDir, null);
					}

				}
		});		
				 
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						}
				});				 
		alert.show();		
	}
	
		
	
	/**
	 * Called after showDeleteConfirmation has deleted a file and updated the list.
	 */
	public interface OnDoneListener {
		void onDone();
	}
	
	/**
	 * Confirms deletion with the path and a message. On OK the file or whole directory tree is
	 * deleted; on success it is removed from the index and the host list, the list is refreshed
	 * and onDone runs. On failure a message is shown; Cancel does nothing.
	 */
	public void showDeleteConfirmation(final File file, final Activity activity, final FileSearcher.SearchResult result, final OnDoneListener onDone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(file.toString() + "\n" + TextApp.getAppContext().getResources().getString(R.string.prog111));
		builder.setIcon(R.drawable.ic_noti_dict);
		builder.setPositiveButton(TextApp.getAppContext().getResources().getString(R.string.strOk), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean deleted;
				// Directories go through FileUtils.deleteDirectory, which reports failure by IOException. Plain files
				// report failure through delete() returning false.
				if (file.isDirectory()) {
					try {
						FileUtils.deleteDirectory(file);
						deleted = true;
					} catch (IOException e) {
						e.printStackTrace();
						deleted = false;
					}
				} else {
					deleted = file.delete();
				}
				if (deleted) {
					FileIndexer indexer = new FileIndexer();
					indexer.removeFromIndex(file.toString(), false);
					((FileListActivity)activity).removeEntry(result);
					if (activity instanceof EngListActivity) {
						((EngListActivity)activity).refreshList(null);
					} else if (activity instanceof FileBrowserActivity) {
						((FileBrowserActivity)activity).resetList(null);
					}
					// onDone is optional; onClick passes null.
					if (onDone != null)
						onDone.onDone();
				} else {
					TextApp.showMessageDialog(TextApp.getAppContext().getResources().getString(R.string.prog113), activity, null);
				}
			}
		}).setNegativeButton(TextApp.getAppContext().getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		builder.create().show();
	}//showDeleteConfirmation
	
	
	/**
	 * Returns the primary clip's label, or null when there is no clip or it has no label.
	 * clipboardManager is set in attachActivity, so that must run first.
	 */
	public String getClipboardLabel() {
		String label = null;
		ClipDescription desc = null;
		desc = clipboardManager.getPrimaryClipDescription();
		if (desc != null) {
			CharSequence seq = desc.getLabel();
			if (seq != null) {
				label = seq.toString();
			}
		}
		return label;
	}
	
	
	/**
	 * Called from onCreateDialog with the hosting activity; caches its result index and the
	 * clipboard service for the other methods.
	 */
	public void attachActivity(FileListActivity activity) {

		this.activity = activity;
		searchResults = this.activity.getIndex();	
		
	    clipboardManager = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	
	/**
	 * Returns 0 for a directory without doing anything, 1 when the file was handed to another app,
	 * and -1 when no app can open it. Apk files go to the package installer; everything else is
	 * viewed through a FileProvider content URI.
	 */
	public int openFile(File file, Activity activity) {
		if (file.isDirectory()) {
			return 0;
		} else {
			String extension = FilenameUtils.getExtension(file.toString());
			
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			
			if (extension.equalsIgnoreCase("apk")){
				// install the apk in the phone
				installApk(activity, file);
				return 1;
				
			}else{	
				// Returns null for an extension the map does not know, leaving the intent with no
				// MIME type.
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);		
				Uri uri = FileProvider.getUriForFile(activity, "com.cyverix.provider", file);
				
				intent.setDataAndType(uri, type);
				// Both read and write access to the content URI are granted to the app that opens
				// it.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);					
				try {
					activity.startActivity(intent);
					// Access is recorded only after startActivity succeeds, so a missing viewer
					// leaves the counts unchanged.
					recordRecentAccess(file, EngListActivity.savedObjects.matches, EngListActivity.savedObjects.phrases);
					return 1;

				} catch (ActivityNotFoundException e) {
					//no related application found				
					TextApp.showMessageDialog("No related apps to open this file, Please install.", activity, null);					
					return -1;
				}		
			}
		}
		
	}//openFile
	
	
	/**
	 * Treats the first clip item's text as a full path and asks the host activity to transfer that
	 * one file into destinationDir. A "docsearch copy" label copies; any other label, including
	 * clips from other apps, moves. The clipboard is then overwritten with an empty clip, so a
	 * clip is pasted once.
	 */
	public void pasteFromClipboard(String destinationDir) {
		
		ClipData data = clipboardManager.getPrimaryClip();
		if (data != null) {
			// Only the first item is read; any further items are ignored.
			ClipData.Item item = data.getItemAt(0);
			if (item == null) {
				return;
			}
			if (item.getText() == null) {
				return;
			}

			String oriPath = item.getText().toString().trim();
			// For "/sdcard/a/b.txt", oriDir is "/sdcard/a" and oriName is "b.txt"; the remaining
			// SearchResult fields are left empty.
			String oriDir = FilenameUtils.getPathNoEndSeparator(oriPath);
			String oriName = FilenameUtils.getName(oriPath);
			
			FileSearcher.SearchResult result = new FileSearcher.SearchResult(oriName, "", "", oriDir, "", "", 
					"", "", "", "");
			Collection<FileSearcher.SearchResult> entries = new ArrayList<FileSearcher.SearchResult>();
			entries.add(result);
			
			String label = getClipboardLabel();	
			if ("docsearch copy".equals(label)) {
				activity.transferFiles("copy", destinationDir, entries);
			} else {
				activity.transferFiles("move", destinationDir, entries);
			}
			clipData = ClipData.newPlainText("","");
			clipboardManager.setPrimaryClip(clipData);
		}
	}//pasteFromClipboard
	
	
	//record the most recent access
	public void recordRecentAccess(File file, LinkedList<SearchData.Occurrence> matches, LinkedList<SearchData.Phrase> phrases) {
		
		// matches works as hit counters keyed by path in text, with the count in offset. A known
		// path gets +1. A new path is added with count 1, first evicting the entry with the lowest
		// count once the list holds 100 or more.
		boolean isMatch = false;
		for(int i=0; i < matches.size(); ++i) {
			SearchData.Occurrence occur = matches.get(i);
			
			if (file.toString().equals(occur.text)) {
				isMatch = true;
				occur.offset += 1;
				break;
			}
		}
		if (!isMatch) {
			if (matches.size() >= 100){
				int leastHits = matches.get(0).offset;
				int index = 0;
				for (int i = 1; i < matches.size(); ++i) {
					SearchData.Occurrence occu = matches.get(i);
					// Strict less-than keeps the earliest of tied entries; counts [3,1,1,5] evict
					// the one at index 1.
					if (occu.offset < leastHits) {
						leastHits = occu.offset;
						index = i;
					}
				}
				matches.remove(index);
			}
			SearchData.Occurrence newMatch = EngListActivity.savedObjects.new Occurrence(file.toString(), 1);
			EngListActivity.savedObjects.addMatch(matches, newMatch);
		}

		//remove the old entry of this file before adding it again
		for (int i = 0; i < phrases.size(); ++i) {
			if (file.toString().equals(phrases.get(i).word)) {
				phrases.remove(i);
				break;					
			}
		}
		
		// phrases holds last-access times in milliseconds, so each access moves the path to a
		// fresh entry stamped with the current time.
		SearchData.Phrase f = EngListActivity.savedObjects.new Phrase(file.toString(), System.currentTimeMillis());
		EngListActivity.savedObjects.addPhrase(phrases, f);
		
	}
	
	
	/**
	 * Dismisses first, then acts on the tapped button. The entry's SearchResult is fetched up
	 * front for rename and delete, even for buttons that do not use it.
	 */
	@Override
	public void onClick(View v) {
		this.dismiss();
		FileSearcher.SearchResult result = searchResults.results.get(position);
			
	    switch (v.getId()) {
	        case R.id.mu_open:
	        	openFile(file, activity);
	            break;

	        case R.id.mu_open_explorer:
	        	File parentDir = new File(file.getParent());
	        	// Opening the containing folder counts as an access to that folder, kept in the
	        	// separate extra lists rather than the file lists.
	        	recordRecentAccess(parentDir, EngListActivity.savedObjects.extraMatches, EngListActivity.savedObjects.extraPhrases);
	        	
	        	Intent intent = new Intent(activity, FileBrowserActivity.class);
	        	// The in-app browser opens the file's folder with the file's own name passed for
	        	// highlighting.
	        	intent.putExtra("folder_name", file.getParent());
	        	intent.putExtra("high_light", file.getName());
	        	activity.startActivity(intent);
	        	
	            break;

	        case R.id.mu_open_external:
	        	parentDir = new File(file.getParent());
	        	recordRecentAccess(parentDir, EngListActivity.savedObjects.extraMatches, EngListActivity.savedObjects.extraPhrases);
	        	
	        	// getFullPath keeps the trailing separator; Uri.parse on a plain path yields a URI
	        	// without a scheme.
	        	String dir = FilenameUtils.getFullPath(file.toString());
	        	Intent target = new Intent(Intent.ACTION_VIEW);
	        	Uri selectedUri = Uri.parse(dir);
	        	target.setDataAndType(selectedUri, "*/*");
	        	Intent intentExpl = createExplorerChooser(target, selectedUri);	           	
	        	if (intentExpl != null) {
	        		startActivity(intentExpl);                    		
	        	}else{  	    
	        		// When the chooser finds no file manager, one more package is tried by
	        		// explicit component, with the directory path passed in an extra; if it is
	        		// missing too, a list of supported file managers is shown.
	        		String tcPackage = "com.ghisler.android.TotalCommander";
	        		if (isPackageInstalled(tcPackage, activity.getPackageManager())) {
	        			intent = new Intent();
	        			intent.setComponent(new ComponentName(tcPackage,"com.ghisler.android.TotalCommander.TotalCommander"));	        			
	        			intent.putExtra("ghisler_fileName", dir);
	        	        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        			startActivity(intent);
	        		}else{
	        			String message = "No supported file explorers was found on your phone.\n\n Following are the supported list we have tested so far:\n\nES File Explorer\n(Root) Explorer(Speed Software)\nX-plore File Manager\nOI File Manager\nTotal Commander\n\nPlease install any one of them from Play Store.";
						TextApp.showMessageDialog(message, getActivity(), null);
						return;
	        		}
	        	}

	            break;
	            
	        case R.id.mu_info:
	        	DialogFragment dialog = new FileInfoDialog();
	        	Bundle args = new Bundle();
	    		// The info dialog gets only the position and looks the entry up itself.
	    		args.putInt("pos", position);
	        	dialog.setArguments(args);
	        	FragmentTransaction trans = activity.getFragmentManager().beginTransaction();
	    		trans.add(dialog, null);
	    		// Allowing state loss keeps the commit from throwing if the activity has already
	    		// saved its state.
	    		trans.commitAllowingStateLoss();
	            break;
	            
	        case R.id.mu_rename:
	        	showRenameDialog(file, activity, result);
	        	break;
	            
	        case R.id.mu_delete:
	        	showDeleteConfirmation(file, activity, result, null);
	            break;
	            
	        case R.id.mu_favorite:
	        	
	        	// Only directories can be bookmarked; files get a message instead.
	        	if (!file.isDirectory()) {
	        		TextApp.showMessageDialog("This is not a directory!", activity, null);
	        		this.dismiss();
	        		return;
	        	}
	        	
	        	if (isNewFavorite) {
	        		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	        		alert.setTitle("Add new bookmark:");
	        		alert.setMessage("Bookmark location:\n" + file.toString() +"\n\nType the bookmark name below. ");
	        		final EditText nameEdit = new EditText(activity);
	        		nameEdit.setText(FilenameUtils.getBaseName(file.toString()));
	        		nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
	        		alert.setView(nameEdit);
	        		
	        		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
	        				@Override
	        				public void onClick(DialogInterface dialog, int which) {
	        					
	        					// The whole list is rewritten: every loaded entry plus the new
	        					// one, each followed by a comma. Dirs ["/a","/b"] plus "/c" become
	        					// "/a,/b,/c,", with names stored in the same order so both lists
	        					// stay paired by position.
	        					StringBuilder newDirs = new StringBuilder("");
	        					StringBuilder newNames = new StringBuilder("");
	        					
	        					for (int i = 0; i < favoriteCount; ++i) {
	        						newDirs.append(favoriteDirs[i] + ",");
	        						newNames.append(favoriteNames[i]+ ",");
	        					}
	        					newDirs.append(file.toString() + ",");
	        					newNames.append(nameEdit.getText().toString()+ ",");
	        					       					
	        					editor.putString("favorite_dir", newDirs.toString());
	        					editor.putString("favorite_name", newNames.toString());
	        					editor.commit();
	        				}
	        		});		
	        				 
	        		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int whichButton) {
	        					// Canceled.
	        					dialog.cancel();}
	        				});				 
	        		alert.show();		        		
		        
	        	} else {	//for the old favorite, cancel that mark
	        		// Rewrites both lists without the slot at favoriteIndex, keeping the others in
	        		// order.
	        		StringBuilder newDirs = new StringBuilder("");
					StringBuilder newNames = new StringBuilder("");
					
					for (int i = 0; i < favoriteCount; ++i) {
						if (i != favoriteIndex) {
							newDirs.append(favoriteDirs[i] + ",");
							newNames.append(favoriteNames[i]+ ",");
						}							
					}
					
					editor.putString("favorite_dir", newDirs.toString());
					editor.putString("favorite_name", newNames.toString());
					editor.commit();		        		
	        	}
	        	
	        	//remove the entry from the favorite list after canceling its mark 
	        	if (activity instanceof EngListActivity && !isNewFavorite && searchResults.results.get(position).type.equals("fo_v")) {
	        		EngListActivity engListActivity = (EngListActivity) activity;
	        		searchResults.results.remove(position);
        			engListActivity.refreshList(null);
	        	}
	            break;
	            
	        case R.id.mu_share:        	
	        	// Directories are silently ignored by share.
	        	if (!file.isDirectory())
	        		shareAnyFile(file, activity);
	        	break;
	        
	        case R.id.mu_multi_select:
	            activity.startSelectionMode();
	            break;

	        case R.id.mu_copy_clipboard:
	        	// The clip's label carries the mode that pasteFromClipboard and onCreateDialog
	        	// read back; the text is the full path.
	        	clipData = ClipData.newPlainText("docsearch copy", file.toString());
				clipboardManager.setPrimaryClip(clipData);
				// The browser shows its own paste button straight away, so the copied file can be
				// pasted without reopening this menu.
				if (this.activity instanceof FileBrowserActivity){
					((FileBrowserActivity) this.activity).pasteButton.setVisibility(View.VISIBLE);
					((FileBrowserActivity) this.activity).pasteButton.setText("Paste here (copy)");
				}
	            break;

	        case R.id.mu_cut_clipboard:
	        	clipData = ClipData.newPlainText("docsearch cut", file.toString());
				clipboardManager.setPrimaryClip(clipData);	            
	            break;

	        case R.id.mu_paste:
	        	// The paste target is this entry's path, so the menu is meant to be used on a
	        	// directory.
	        	pasteFromClipboard(file.toString());
	            break;
	            
	        // Only the main screen has a filter dialog; in the browser the button does nothing.
	        case R.id.mu_filter:
	        	if (activity instanceof EngListActivity)
	        		((EngListActivity)activity).showFilterDialog();
	        	break;
	    }
	}//onClick
	
	
	
	/**
	 * The editor has to exist before any click, because both bookmark branches commit through it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		editor = MainActivity.app.prefStore.prefs.edit();
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedState) {

		// The host activity must be a FileListActivity; everything below reads from it.
		attachActivity((FileListActivity)getActivity());
		View v = null;
		LayoutInflater li = activity.getLayoutInflater();
		v = li.inflate(R.layout.more_option, null);
		
		
		Button copyButton = (Button) v.findViewById(R.id.mu_copy_clipboard);
		Button cutButton = (Button) v.findViewById(R.id.mu_cut_clipboard);
		Button deleteButton = (Button) v.findViewById(R.id.mu_delete);
		Button favoriteButton = (Button) v.findViewById(R.id.mu_favorite);
		infoButton = (Button) v.findViewById(R.id.mu_info);
		Button multiSelectButton = (Button) v.findViewById(R.id.mu_multi_select);
		Button openButton = (Button) v.findViewById(R.id.mu_open);
		Button openExplorerButton = (Button) v.findViewById(R.id.mu_open_explorer);
		Button openExternalButton = (Button) v.findViewById(R.id.mu_open_external);
		Button pasteButton = (Button) v.findViewById(R.id.mu_paste);
		Button shareButton = (Button) v.findViewById(R.id.mu_share);
		Button renameButton = (Button) v.findViewById(R.id.mu_rename);
		Button filterButton = (Button) v.findViewById(R.id.mu_filter);
		
		
		// Arguments must carry "pos", "type1" and "type2"; the two strings are compared with
		// equals and must not be null.
		Bundle args = getArguments();
		position = args.getInt("pos");
		listType = args.getString("type1");
		listMode = args.getString("type2");
		// If checkFileExists returns false the dialog is dismissed, but the setup below still runs
		// with this file.
		file = TextApp.getResultFile(position, searchResults);
		if (!TextApp.checkFileExists(file, activity)) {
			this.dismiss();
		}	
		
		if (listType.equals("fn"))
			favoriteButton.setEnabled(false);
		
		//in "v" mode, disable the buttons that change files
		if (listMode.equals("v")){
			copyButton.setEnabled(false);
			cutButton.setEnabled(false);
			deleteButton.setEnabled(false);
			multiSelectButton.setEnabled(false);
			pasteButton.setEnabled(false);
			shareButton.setEnabled(false);
			renameButton.setEnabled(false);
			
			
		}
		
		String label = getClipboardLabel();		
		// The paste button is shown only on directories and only for this app's own clip labels.
		// With no label at all its visibility is left as the layout sets it.
		if (label !=null && label.equals("docsearch copy") && file.isDirectory()) {
			pasteButton.setVisibility(View.VISIBLE);
			pasteButton.setText(getString(R.string.prog0951) + "\"" + FilenameUtils.getName(file.toString()) + "\" (copy)" );			
		}else if(label !=null && label.equals("docsearch cut") && file.isDirectory()){
			pasteButton.setVisibility(View.VISIBLE);
			pasteButton.setText(getString(R.string.prog0951) + "\"" + FilenameUtils.getName(file.toString()) + "\" (move)" );
		}else if (label != null) {
			pasteButton.setVisibility(View.GONE);
		}
		
		openButton.setText(getString(R.string.prog091));
		openExplorerButton.setText(getString(R.string.prog0911));
		openExternalButton.setText(getString(R.string.prog0912));
		infoButton.setText(getString(R.string.prog092));
		deleteButton.setText(getString(R.string.prog093));
		renameButton.setText(getString(R.string.prog0932));
		filterButton.setText(getString(R.string.prog094));
		shareButton.setText(getString(R.string.prog0931));
		
		multiSelectButton.setText(getString(R.string.prog0941));
		copyButton.setText(getString(R.string.prog0942));
		cutButton.setText(getString(R.string.prog0943));			
		
		favoriteDirs = MainActivity.app.getExistingPrefList("favorite_dir");		
		favoriteNames = MainActivity.app.getPrefList("favorite_name");
		if (favoriteDirs == null) {
			favoriteCount = 0;
			favoriteIndex = -1;
		} else {
			// Exact string match on the full path; -1 when the directory is not bookmarked.
			favoriteIndex = Arrays.asList(favoriteDirs).indexOf(file.toString());
			favoriteCount = favoriteDirs.length;
		}
		
		// The bookmark button reads as remove for a bookmarked directory and as add otherwise, in
		// step with isNewFavorite.
		if (favoriteIndex >= 0) {
			favoriteButton.setText(getString(R.string.prog0945));
			isNewFavorite = false;
		} else {
			isNewFavorite = true;
			favoriteButton.setText(getString(R.string.prog0944));
		}
		
		copyButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		multiSelectButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
		openExplorerButton.setOnClickListener(this);
		openExternalButton.setOnClickListener(this);
		pasteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		renameButton.setOnClickListener(this);
		
		// The full path is shown as the dialog title, white on blue.
		final TextView mTextView = new TextView(activity);
		mTextView.setText(file.toString());
		mTextView.setBackgroundColor(Color.BLUE);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(12);
				
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCustomTitle(mTextView);
		builder.setView(v);
			
		return builder.create();
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds each connection collected in serviceConnections from the attached activity.
		for (ServiceConnection connection : serviceConnections) {
			activity.unbindService(connection);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}

	
	/**
	 * Sends the file through ACTION_SEND as a FileProvider content URI in EXTRA_STREAM, with a
	 * read grant for the receiving app.
	 */
	public void shareFile(Activity activity, File file, String mimeType) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);    	
		Uri uri = FileProvider.getUriForFile(activity, "com.cyverix.provider", file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// On API 19 and below, the flag is not relied on; every app that can take the intent is
		// granted read access to the URI directly.
		if (Build.VERSION.SDK_INT<=19){	
			List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for(ResolveInfo resolveInfo : resInfoList){
				String packageName = resolveInfo.activityInfo.packageName;
				activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		// When no app can receive the share, nothing starts and no message is shown.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intent);
		}
	}

	public void shareAnyFile(File file, Activity activity) {
		// A wildcard MIME type lets any app that accepts shared streams be offered.
		shareFile(activity, file, "*/*");
	}
	
		
}
