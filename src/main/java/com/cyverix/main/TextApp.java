/*
 * Application class that keeps itself as a static context in onCreate and hosts static helpers
 * shared by the activities: dialogs and toasts, a folder browser, readers for list rows,
 * comma-separated preference lists, size and time formatting, EXIF and search-result text, and
 * asset copying. The folder browser rebuilds itself for each folder tapped and reports the chosen
 * folder to a FileCallback. Its Switch button goes through StorageSwitchListener,
 * showStoragePicker and StorageFileCallback to reopen the browser at another volume's root.
 * Helpers that call getAppContext need onCreate to have run, and the preference helpers reach
 * prefStore, which has to be set first.
 */
package com.cyverix.main;

import androidx.multidex.MultiDexApplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cyverix.R;
import com.cyverix.index.FileIndexer;
import com.cyverix.index.FileSearcher;
import com.cyverix.index.IndexCallback;
import com.cyverix.service.IndexService;
import com.cyverix.service.IndexConfig;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.Character.UnicodeBlock;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TextApp extends MultiDexApplication
{
    /**
     * Preference holder whose prefs field backs the comma-separated lists read and written below.
     * No code in this class assigns it, so it has to be set before getExistingPrefList,
     * getPrefList, saveStringSet or checkFileExists run.
     */
    public IndexConfig prefStore;
    /**
     * Set to this application object in onCreate; until then getAppContext returns null and the
     * helpers that build strings or toasts through it fail.
     */
    private static Context appContext;

    /**
     * Lists the direct subfolders of a path for the folder browser. A missing path, or a listFiles
     * call that yields null, gives an empty array, so callers can size arrays from its length
     * without a null check.
     */
    private static File[] listSubdirectories(String directoryPath) {
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            return new File[0];
        }

        File[] subDirs = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File file = new File(dir, name);
                return file.isDirectory();
            }
        });

        return subDirs != null ? subDirs : new File[0]; // 返回一个空 File 数组，而不是 null，以避免空指针异常
    }

    /**
     * Pins the activity to the orientation it is in now, including the reversed variants, or
     * releases the pin when bLocked is false. Orientations other than portrait and landscape fall
     * through the switch and leave the request unchanged.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public static void setOrientationLocked(boolean bLocked, Activity m_act)
    {
        if (bLocked)
        {
            int nOrientation = m_act.getResources().getConfiguration().orientation;
            switch (nOrientation)
            {
                case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                    // Display.getRotation exists only from FROYO on, so older systems can only
                    // lock to the plain landscape or portrait constant.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                        m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    else
                    {
                        int rotation = m_act.getWindowManager().getDefaultDisplay().getRotation();
                        // In landscape, a rotation of 0 or 90 degrees maps to normal landscape and
                        // 180 or 270 to reversed landscape, so a device held the other way round
                        // is not flipped when the lock is applied.
                        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                            m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        else
                            m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;

                case android.content.res.Configuration.ORIENTATION_PORTRAIT:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                        m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                    {
                        int rotation = m_act.getWindowManager().getDefaultDisplay().getRotation();
                        // The portrait mapping differs: 90 or 180 degrees selects reversed
                        // portrait, while 0 or 270 keeps normal portrait.
                        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
                            m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        else
                            m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
            }
        }
        else
            m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Receives the folder or volume the user finally picks; the folder browser, the storage picker
     * and StorageFileCallback all report through it.
     */
    public interface FileCallback {
        void onFileSelected(File file);
    }

    /**
     * Shows one folder level as a list dialog. Tapping a row opens a new dialog for that folder,
     * Select passes the shown folder to callback, and Switch lets the user jump to another storage
     * volume.
     */
    public static void showDirectoryPicker(String initialPath, final Context context, final FileCallback callback) {
        // A one-element array so the anonymous listeners can read it; it is never reassigned, so
        // Select hands back exactly initialPath.
        final File[] currentDir = {new File(initialPath)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        File[] subDirs = listSubdirectories(initialPath);
        String[] dirNames;
        File[] dirs;
        
        // At the file-system root there is no parent, so only subfolders are listed; elsewhere
        // slot 0 holds the parent folder, labelled with R.string.prog211.
        if (initialPath.equals("/"))
        {
        	dirs=new  File[subDirs.length];
        	dirNames=new String[subDirs.length];
        	for (int i = 0; i < subDirs.length; i++)
        	{
        		dirs[i]=subDirs[i];
        		dirNames[i] = subDirs[i].getName();
        	}
        }
        else
        {
        	dirs=new  File[subDirs.length+1];
        	dirNames= new String[subDirs.length+1];
        	// parentPath keeps a trailing slash, for example "/sdcard/Download" gives "/sdcard/",
        	// which File drops when it normalises the path.
        	dirs[0]=new File(parentPath(initialPath));
        	dirNames[0]=context.getString(R.string.prog211);
        	for (int i = 0; i < subDirs.length; i++)
            {
                dirs[i+1]=subDirs[i];
                dirNames[i+1] = subDirs[i].getName();
            }
        }
            
        
        // Only the names are sorted, so dirNames and dirs no longer line up by index; the click
        // handler therefore finds the File by name instead of by position.
        Arrays.sort(dirNames, Collator.getInstance());
        builder.setTitle(context.getString(R.string.prog212) + initialPath);
        
        final File[] dirsCopy = dirs;
        final String[] dirNamesCopy=dirNames;
        builder.setItems(dirNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	File selectedDir=null;
            	// A tap on the parent label takes dirsCopy[0]; any other name is matched against
            	// the last path segment of each entry, and the first match wins. A name with no
            	// match leaves selectedDir null and nothing opens.
            	if (!dirNamesCopy[which].equals(context.getString(R.string.prog211)))
            	{
            		for (File dir : dirsCopy)
            			if (dirNamesCopy[which].equals(FilenameUtils.getName(dir.toString())))
            			{
            				selectedDir =dir;
            				break;
            			}
            	}
            	else
            		selectedDir = dirsCopy[0];
            	
                // The check skips entries that vanished since listing. Tapping a list item closes
                // the current dialog, so each step replaces it with a freshly built dialog for the
                // new path.
                if (selectedDir != null && selectedDir.isDirectory()) {
                    showDirectoryPicker(selectedDir.getAbsolutePath(), context, callback);
                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.strCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Switch lists mounted volumes through StorageSwitchListener; the picked volume reopens
        // this browser at its root with the same callback.
        builder.setNeutralButton(context.getString(R.string.strSwitch), new StorageSwitchListener(context, callback));

        builder.setPositiveButton(context.getString(R.string.strSelect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the folder named in the title; the button press dismisses the dialog and
                // no further dialog opens.
                callback.onFileSelected(currentDir[0]);
            }
        });


        builder.show();
    }

    /**
     * Outcome of the two-button dialog from showConfirmDialog; showMessageDialog only uses
     * onConfirm.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Builds a dialog with a title, a message and OK/Cancel buttons. callback must not be null
     * because both buttons call it, and the button labels come from getAppContext, so the
     * application must already be created.
     */
    public static void showConfirmDialog(String title, String body, Context context, ConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Set the dialog title
        builder.setTitle(title);

        // Set the dialog message
        builder.setMessage(body);
        
        // Set the dialog icon (optional)
        builder.setIcon(R.drawable.ic_noti_dict);;
        
        // Set up the positive button and its click listener
        builder.setPositiveButton(getAppContext().getResources().getString(R.string.strOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                callback.onConfirm();
            }
        })
        .setNegativeButton(getAppContext().getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Cancel button
                callback.onCancel();
            }
        });

        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        // show comes first because the message TextView is only installed once the dialog is
        // shown; a findViewById before it would return null and setTextSize would throw.
        dialog.show();
        fitDialogWidth(dialog);

        // Find the message TextView and set its text size
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTextSize(14);
    }

    /**
     * Shows a message with a single OK button. A null context returns without showing anything,
     * and a null callback means OK just closes the dialog.
     */
    public static void showMessageDialog(String message, Context context, ConfirmCallback callback) {
        if (context == null)
        {
        	return;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        
        // Set the dialog icon (optional)
        builder.setIcon(R.drawable.ic_noti_dict);
        
        // Set up the positive button and its click listener
        builder.setPositiveButton(getAppContext().getResources().getString(R.string.strOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callback!=null) callback.onConfirm();
            }
        });
        
        AlertDialog dialog = builder.create();
        // context 的直接父类是 Context 时,以系统提示窗口类型显示
        if (context.getClass().getSuperclass().getSimpleName().equalsIgnoreCase("context"))
        	dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

        // Find the message TextView and set its text size
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTextSize(14);
    }

    /**
     * Lists each storage path as a row and passes the tapped one to callback as a File. show does
     * not block, so the returned value is the external storage directory set before any tap, not
     * the user's choice.
     */
    public static File showStoragePicker(String[] storagePaths, Context context, FileCallback callback) {
        final File[] selectedFile = {Environment.getExternalStorageDirectory()};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        // Set the dialog title
        final String title = getAppContext().getString(R.string.strStorage);

        final String[] items = new String[storagePaths.length];
        for (int i=0; i<storagePaths.length;i++)
        {
        	// Row 0 gets the R.string.prog37 label and later rows the R.string.prog371 label plus
        	// their index, each followed by the path in brackets; paths "/a" and "/b" give
        	// "<prog37> (/a)" and "<prog371>1 (/b)".
        	if (i==0)
        		items[i]=getAppContext().getResources().getString(R.string.prog37)+" ("+storagePaths[i]+")";
        	else
        		items[i]=getAppContext().getResources().getString(R.string.prog371)+String.valueOf(i)+" ("+storagePaths[i]+")";
        }
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	selectedFile[0] = new File(storagePaths[which]);
                callback.onFileSelected(selectedFile[0]);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        return selectedFile[0];
    }
    
    /**
     * Only the exact string "short" gives a short toast; any other value, including "Short", gives
     * a long one, and null throws.
     */
    public static void showToast(Context context,String msg, String duration)
    {
    	int length = duration.equals("short") ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
    	Toast toast = Toast.makeText(context, msg, length);
        toast.show();
    }
    
    /**
     * Uses the application context, so it works where no activity is at hand, but it needs
     * onCreate to have run.
     */
    public static void showLongToast(String msg)
    {
    	Toast toast = Toast.makeText(getAppContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Drops the last path segment and keeps a trailing slash: "/sdcard/Download" splits into "",
     * "sdcard", "Download" and yields "/sdcard/", while "/sdcard" yields "/". split discards
     * trailing empty parts, so "/a/b/" gives "/a/". A path with no slash, such as "abc", has fewer
     * than two parts and yields the empty string.
     */
    public static String parentPath(String path)
    {
    	String[] parts=path.split("/");
    	StringBuilder parentFolder=new StringBuilder("") ;
    	int i=0;
    	if (parts.length-2>=0)
            for (i=0;i<parts.length-1;i++)
            {
            	parentFolder.append(parts[i]);
            	parentFolder.append("/");
            }
    	
    	return parentFolder.toString();
    }
    
	/**
	 * Joins the values with a comma after each one, so {"a","b"} is stored as "a,b," and an empty
	 * collection as the empty string; getExistingPrefList relies on that trailing comma to remove
	 * a last entry. commit writes synchronously.
	 */
	public static void saveStringSet(Collection<String> sets, String keyName)
	{
		Iterator it=sets.iterator();
		String tmp="";
		while (it.hasNext())
	    {
			tmp=tmp+(String)it.next()+",";
	    }
		
		SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
		editor.remove(keyName);
		editor.putString(keyName, tmp);
		editor.commit();
	}

    /**
     * Collects up to twelve EXIF tags as "tag:value" lines and appends a geocoded address when the
     * lookup succeeds. With countOnly set, it returns only how many of those tags are present, as
     * a string.
     */
    public String readExifInfo(File file, boolean countOnly)
    {
        ExifInterface intf= null;
        try {
            intf = new ExifInterface(file.toString());

        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file cannot be read, the IOException is printed and the method returns "0" or the
        // empty string instead of throwing.
        if (intf == null)
            return countOnly ? "0" : "";

        StringBuilder info=new StringBuilder("");
        int count=0;
        // Each tag present adds one to count; the GPS address is not counted, so count runs from 0
        // to 12.
        if (intf.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
            count++;
            info.append( ExifInterface.TAG_F_NUMBER + ":" + intf.getAttribute(ExifInterface.TAG_F_NUMBER) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_DATETIME) != null) {
            count++;
            info.append( ExifInterface.TAG_DATETIME + ":" + intf.getAttribute(ExifInterface.TAG_DATETIME) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
            count++;
            info.append( ExifInterface.TAG_EXPOSURE_TIME + ":" + intf.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_FLASH) != null)  {
            count++;
            info.append( ExifInterface.TAG_FLASH + ":" + intf.getAttribute(ExifInterface.TAG_FLASH) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
            count++;
            info.append(ExifInterface.TAG_FOCAL_LENGTH + ":" + intf.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) != null)  {
            count++;
            info.append(ExifInterface.TAG_IMAGE_LENGTH + ":" + intf.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) != null)  {
            count++;
            info.append(ExifInterface.TAG_IMAGE_WIDTH + ":" + intf.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
            count++;
            info.append(ExifInterface.TAG_ISO_SPEED_RATINGS + ":" + intf.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_MAKE) != null) {
            count++;
            info.append(ExifInterface.TAG_MAKE + ":" + intf.getAttribute(ExifInterface.TAG_MAKE) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_MODEL) != null) {
            count++;
            info.append(ExifInterface.TAG_MODEL + ":" + intf.getAttribute(ExifInterface.TAG_MODEL) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
            count++;
            info.append(ExifInterface.TAG_ORIENTATION + ":" + intf.getAttribute(ExifInterface.TAG_ORIENTATION) + "\n");
        }
        if (intf.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
            count++;
            info.append(ExifInterface.TAG_WHITE_BALANCE + ":" + intf.getAttribute(ExifInterface.TAG_WHITE_BALANCE) + "\n");
        }

        // gps coordinates
        String lat = intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        String lon = intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        // Missing GPS tags parse to 0.0, so a photo without coordinates is still looked up at
        // latitude 0, longitude 0.
        double latitude = parseDmsToDegrees(lat);
        double longitude = parseDmsToDegrees(lon);
        // EXIF stores unsigned magnitudes with a hemisphere reference; south and west become
        // negative degrees here.
        if ("S".equals(intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) latitude = -latitude;
        if ("W".equals(intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) longitude = -longitude;

        // The geocoder runs even when countOnly is set; any failure is printed and the text is
        // simply left without a GPS line.
        try {
            Geocoder myLocation = new Geocoder(getAppContext().getApplicationContext(), Locale.getDefault());
            List<Address> myList = myLocation.getFromLocation(latitude, longitude, 1);
            if(!myList.isEmpty())
            {
                if(myList.size()>0)
                {
                    info.append("GPS info:"+myList.get(0).getAddressLine(0));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (countOnly)
            return String.valueOf(count);
        else
            return info.toString();
    }
    
    /**
     * Converts an EXIF degrees/minutes/seconds string of rationals to decimal degrees by dividing
     * the i-th part by 60 to the power i: "30/1,15/1,3600/100" gives 30 + 15/60 + 36/3600 = 30.26.
     * Null gives 0.0. A part without "/" throws ArrayIndexOutOfBoundsException, and a zero
     * denominator yields infinity or NaN.
     */
    private double parseDmsToDegrees(String dms) {
        if (dms == null) {
            return 0.0;
        }
        String[] dmsParts = dms.split(",");
        double degrees = 0.0;
        for (int i = 0; i < dmsParts.length; i++) {
            String[] parts = dmsParts[i].split("/");
            double value = Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
            
            degrees += value / Math.pow(60.0, i);
        }
        return degrees;
    }

    /**
     * Shows message as the list's empty view. It reuses a TextView tagged "empty" at index 0 of
     * the list's parent if an earlier call left one there, and otherwise creates and inserts one.
     * On reuse only the text changes; location is applied only when the view is first created.
     */
    public static void showEmptyMessage(Activity activity, ListView listview, String message, String location)
	{
    	ViewGroup viewGroup = (ViewGroup) listview.getParent();
    	// The list itself is a child of this parent, so index 0 is never empty; a child there with
    	// a non-String tag would fail the cast below.
    	View child=viewGroup.getChildAt(0);
    	//原来添加过提示view,则再次使用
    	if (child.getTag()!=null && ((String)child.getTag()).equalsIgnoreCase("empty"))
    	{
    		((TextView)child).setText(message);
    		listview.setEmptyView(child);	
    	}
    	else
    	{
    	   	//原来没添加提示view,则添加一次
	    	TextView textView = new TextView(activity);
	    	textView.setText(message);
	    	textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    	textView.setPadding(10, 5, 5, 5);
	    	textView.setTextSize(14);
	    	
	    	//location 为 top 时,消息放在上部
	    	if (location.equalsIgnoreCase("top"))
	    		textView.setGravity(Gravity.TOP);
	    	else
	    		textView.setGravity(Gravity.CENTER);
	
	    	textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.AliceBlue));    	
	    	((ViewGroup) listview.getParent()).addView(textView,0);
	    	//标记这个view是父容器下面的"提示信息"
	    	textView.setTag("empty");
	    	// The "empty" tag set just above is what the next call checks, so it reuses this view
	    	// instead of inserting another; ListView shows the view only while its adapter has no
	    	// rows.
	    	listview.setEmptyView(textView);
    	}
	}
    
    /**
     * Tests the Unicode block of a single char against the CJK ideograph, symbol and compatibility
     * blocks, Tibetan, Hangul, Hiragana, Katakana and the halfwidth/fullwidth forms. A Latin
     * letter returns false, and a fullwidth comma returns true.
     */
    public static boolean isCjkChar(char ch) 
    {
        UnicodeBlock block = UnicodeBlock.of(ch);

        return (block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                || block == UnicodeBlock.CJK_COMPATIBILITY
                || block == UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                || block == UnicodeBlock.TIBETAN
                // CJK也包括下列三种
                || block == UnicodeBlock.HANGUL_SYLLABLES
                || block == UnicodeBlock.HANGUL_JAMO
                || block == UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
                || block == UnicodeBlock.KATAKANA
                || block == UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
                || block == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == UnicodeBlock.HIRAGANA
                );
    }

    /**
     * Stops at the first matching char; an empty string returns false and a null one throws.
     */
    public static boolean containsCjk(String s)
    {
    	  char[] cha=s.toCharArray();
    	  for (int i=0;i<cha.length;i++)
    	  {
    		  boolean isCjk=isCjkChar(cha[i]);
  	   	   	  if (isCjk) return true;
    	  }
    	  
    	  return false;
    }
    
    /**
     * Compares suffix, ignoring case but otherwise exactly, with each entry of the comma-separated
     * "txt_indexFileType" preference, so "PDF" matches a stored "pdf". When the preference is
     * unset, split yields one empty entry and only an empty suffix matches.
     */
    public static boolean isIndexedType(SharedPreferences pref, String suffix)
    {
    	boolean isIndexed=false;
        String[] fileTypeObj=pref.getString("txt_indexFileType", "").split(",");
        
        for (int i = 0; i < fileTypeObj.length; i++)
   		 if (suffix.equalsIgnoreCase(fileTypeObj[i]))
   		 {
   			 isIndexed = true;
   			 break;
   		 }
    	
    	return isIndexed;
    }

    
    /**
     * Reports whether an active network exists; a null context or a missing ConnectivityManager
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            // From Android Q on, only a cellular, Wi-Fi or Ethernet transport counts, so a network
            // carried only by another transport reports false.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }
            else {
                // Older versions fall back to NetworkInfo.isConnected; an exception from the
                // lookup is logged and treated as no network.
                try {
                    @SuppressLint("MissingPermission") NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        Log.i("update_statut", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        Log.i("update_statut", "Network is available : FALSE ");
        return false;
    }


	/**
	 * Starts IndexService and binds the activity to it. Once connected, the task, the activity and
	 * this connection are handed to the service's runOnWorker. The caller needs the returned
	 * connection to unbind later.
	 */
	public static ServiceConnection bindIndexService(final Runnable task, final Activity activity)
  	{
    	ServiceConnection serviceConnection=new ServiceConnection() 
	   {
	       @Override
	       public void onServiceConnected(ComponentName name, IBinder service) 
	       {
		   		IndexService.LocalBinder binder = (IndexService.LocalBinder) service;
		   		IndexService mService = binder.getService();
		   		mService.runOnWorker(task, activity, this);
	       }
	
	       @Override
	       public void onServiceDisconnected(ComponentName name) 
	       {
	       }
	   };
	   
	   Intent bindIntent = new Intent(activity, IndexService.class);
	   // Starting the service before binding keeps it alive after the activity unbinds, since a
	   // started service is not destroyed with its last binding.
	   getAppContext().startService(bindIntent);
	   activity.bindService(bindIntent, serviceConnection,Context.BIND_AUTO_CREATE);
	   
	   return serviceConnection;
  	}

    /**
     * Copies the current window attributes and changes only width and height to WRAP_CONTENT, so
     * all other window settings stay as they were.
     */
    private static void fitDialogWidth(Dialog dialog)
    {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }
    
    /**
     * Reads the col_check2 checkbox and col_path text of every row. It returns the paths of
     * checked rows when bChecked is true, and of unchecked rows when it is false.
     */
    public static Collection<String> getCheckedPaths(ListView listview, boolean bChecked)
    {
    	int count=listview.getCount();
		Collection<String> checkedFiles=new ArrayList<String> ();
    	
    	for (int i = 0; i < count; i++)
    	{
   	        // Each row, visible or not, comes through getListItemView, so rows scrolled off screen
   	        // are read as well.
   	        View view = getListItemView(i, listview);
   	        CheckBox chk = (CheckBox) view.findViewById(R.id.col_check2);

   	        TextView colPath = (TextView) view.findViewById(R.id.col_path);
   	        if (chk.isChecked())
   	        {
   	        	if (bChecked)
   	        		checkedFiles.add(colPath.getText().toString());
   	        } 
			else
			{
				if (!bChecked)
   	        		checkedFiles.add(colPath.getText().toString());
			}
		}
    	return checkedFiles;
    }
    
    /**
     * Returns the SearchResult for each row whose chk_item box is checked, in list order.
     */
    public static Collection<FileSearcher.SearchResult> getCheckedItems(ListView listview, FileSearcher fileSearcher)
    {
    	int count=listview.getCount();
		Collection<FileSearcher.SearchResult> checkedFiles=new ArrayList<FileSearcher.SearchResult> ();
    	
    	for (int i = 0; i < count; i++)
    	{
   	        View view = getListItemView(i, listview);
   	        CheckBox chk = (CheckBox) view.findViewById(R.id.chk_item);

   	        if (chk.isChecked())
   	        {
   	        	// Row i of the list is taken to be results entry i, so the list and the results
   	        	// must keep the same order and length.
   	        	checkedFiles.add(fileSearcher.results.get(i));
   	        } 
		}
    	
    	return checkedFiles;
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext()
    {
    	return appContext;
    }

    /**
     * Returns the fields in a fixed order: 0 path, 1 filename, 2 title, 3 author, 4 percent, 5
     * modified, 6 size, 7 matchCount. getFileInfo reads them by these indexes.
     */
    private String[] getResultFields(int index, FileSearcher fileSearcher)
    {
        FileSearcher.SearchResult result = fileSearcher.results.get(index);
        return new String[]{result.path, result.filename, result.title, result.author, result.percent, result.modified, result.size, result.matchCount};
    }

    /**
     * An index at or past the end of results shows a toast with the index and the size and returns
     * null; callers must handle null. Only the upper bound is checked.
     */
    public static File getResultFile(int index, FileSearcher fileSearcher)
    {
        if (index >= fileSearcher.results.size())
        {
            // A toast, since a dialog needs an activity's window and this has only the app context.
            showLongToast("index:" + String.valueOf(index) + " size:" + String.valueOf(fileSearcher.results.size()));
            return null;
        }
        String filename = fileSearcher.results.get(index).filename;
        String path = fileSearcher.results.get(index).path;
        return new File(path + "/" + filename);
    }

    // 文本扩展名转为 "*.ext" 形式,去掉已作为索引类型的扩展名
    public static String[] getTextFilePatterns(SharedPreferences pref)
    {
        // txt_ext defaults to "txt". With txt_ext "txt,md" and txt_indexFileType "md", "*.md" is
        // dropped and "*.txt" is kept, along with whichever ResourceConstants.documentPatterns
        // entries are not indexed types.
        String[] exts = pref.getString("txt_ext", "txt").split(",");
        for (int i = 0; i < exts.length; i++)
            exts[i] = "*." + exts[i];
        String[] patterns = org.apache.commons.lang3.ArrayUtils.addAll(exts, ResourceConstants.documentPatterns);
        Set<String> result = new HashSet<String>();
        for (String pattern : patterns)
        {
            // substring(2) strips the "*." prefix, so every pattern reaching this point must start
            // with those two characters.
            if (!isIndexedType(pref, pattern.substring(2)))
                result.add(pattern);
        }
        // The HashSet removes duplicate patterns but keeps no fixed order, so callers must not
        // rely on position.
        return result.toArray(new String[result.size()]);
    }

    /**
     * Reverses the pattern form by dropping the first two characters, so "*.txt" becomes "txt";
     * the order follows getTextFilePatterns.
     */
    public static String[] getTextFileExtensions(SharedPreferences pref)
    {
        String[] patterns = getTextFilePatterns(pref);
        String[] exts = new String[patterns.length];
        for (int i = 0; i < patterns.length; i++)
            exts[i] = patterns[i].substring(2);
        return exts;
    }

    /**
     * Splits result.type on "_" into a main part and a sub part: "a_b" gives "a" and "b", and "a"
     * gives "a" and "". A type with more than one "_" also gets an empty sub part.
     */
    public static String[] splitCategory(FileSearcher.SearchResult result)
    {
        String[] parts = result.type.split("_");
        return new String[]{parts[0], parts.length == 2 ? parts[1] : ""};
    }

    /**
     * Returns the empty string, after printing the exception, if the package cannot be found.
     */
    public static String getVersionName(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        String versionName;
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    // 可见的行直接取子 view,否则由 adapter 生成
    public static View getListItemView(int position, ListView listview)
    {
        // Visible rows are the children from getFirstVisiblePosition onward: with a first position
        // of 10 and 5 children, positions 10 to 14 map to children 0 to 4.
        int firstPosition = listview.getFirstVisiblePosition();
        int lastPosition = listview.getChildCount() + firstPosition - 1;
        if (position >= firstPosition && position <= lastPosition)
            return listview.getChildAt(position - firstPosition);
        // Other positions get a new view from the adapter with no recycled view, so that view
        // shows only the state the adapter binds.
        return listview.getAdapter().getView(position, null, listview);
    }

    // 文件不存在时,从索引、列表和收藏目录中移除
    public static boolean checkFileExists(File file, Activity activity)
    {
        // Returns true with no side effects when the file exists. Otherwise the activity, which
        // must implement IndexCallback, gets a message dialog, and false is returned after the
        // cleanup below.
        if (!file.exists())
        {
            showMessageDialog(file.toString() + ":" + activity.getResources().getString(R.string.prog08), activity, null);
            FileIndexer indexer = new FileIndexer();
            indexer.setHost((IndexCallback) activity);
            indexer.removeFromIndex(file.toString(), false);
            // remove(i--) steps back after each removal, so the element that slides into slot i is
            // checked too; matching neighbours at 3 and 4 are both removed.
            for (int i = 0; i < EngListActivity.savedObjects.matches.size(); i++)
                if (EngListActivity.savedObjects.matches.get(i).text.equals(file.toString()))
                    EngListActivity.savedObjects.matches.remove(i--);
            for (int i = 0; i < EngListActivity.savedObjects.extraMatches.size(); i++)
                if (EngListActivity.savedObjects.extraMatches.get(i).text.equals(file.toString()))
                    EngListActivity.savedObjects.extraMatches.remove(i--);
            for (int i = 0; i < EngListActivity.savedObjects.phrases.size(); i++)
                if (EngListActivity.savedObjects.phrases.get(i).word.equals(file.toString()))
                    EngListActivity.savedObjects.phrases.remove(i--);
            for (int i = 0; i < EngListActivity.savedObjects.extraPhrases.size(); i++)
                if (EngListActivity.savedObjects.extraPhrases.get(i).word.equals(file.toString()))
                    EngListActivity.savedObjects.extraPhrases.remove(i--);

            // getExistingPrefList already rewrites "favorite_dir" without the entries that no
            // longer exist, so a missing file is normally absent from the returned list and
            // removeIndex ends up -1.
            String[] favorites = MainActivity.app.getExistingPrefList("favorite_dir");
            int removeIndex;
            int favoriteCount;
            if (favorites == null)
            {
                removeIndex = -1;
                favoriteCount = 0;
            }
            else
            {
                // indexOf finds only the first copy of the path; a repeated entry keeps its later
                // copies.
                removeIndex = Arrays.asList(favorites).indexOf(file.toString());
                favoriteCount = favorites.length;
            }
            StringBuilder remaining = new StringBuilder("");
            for (int i = 0; i < favoriteCount; i++)
            {
                if (i != removeIndex)
                    remaining.append(favorites[i] + ",");
            }
            // The preference is written only when the path was found; the rebuilt value keeps a
            // trailing comma after each entry.
            if (removeIndex >= 0)
            {
                SharedPreferences.Editor editor = MainActivity.app.prefStore.prefs.edit();
                editor.putString("favorite_dir", remaining.toString());
                editor.commit();
            }
            return false;
        }
        return true;
    }

    /**
     * Builds a multi-line description of one search result from localised labels: name, folder,
     * title, author, date added by MediaStore, file time against index time, and size. A hint is
     * appended when the file time and the indexed time differ once formatted to the minute.
     */
    public String getFileInfo(int index, FileSearcher fileSearcher)
    {
        String[] fields = getResultFields(index, fileSearcher);
        String path = fields[0];
        String filename = fields[1];
        String title = fields[2];
        String author = fields[3];
        String modified = fields[5];
        String size = "0";
        String indexedTime;
        // A missing modified time becomes "0", which formats as the epoch and so normally triggers
        // the update hint; a missing size becomes "0" and shows as "0.0K".
        if (modified == null)
            indexedTime = "0";
        else
            indexedTime = fields[5];
        if (fields[6] != null)
            size = fields[6];
        // A size that is not numeric leaves sizeText empty, so Long.valueOf is never reached with
        // it.
        String sizeText = org.apache.commons.lang3.math.NumberUtils.isNumber(size) ? formatFileSize(Long.valueOf(size)) : "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        File file = new File(path, filename);
        String fileTime = format.format(new Date(file.lastModified()));
        String indexTime;
        String updateHint;
        // Both times are formatted to "yyyy-MM-dd HH:mm" before they are compared, so times within
        // the same minute count as equal.
        if (org.apache.commons.lang3.math.NumberUtils.isNumber(indexedTime))
        {
            indexTime = format.format(new Date(Long.valueOf(indexedTime).longValue()));
            if (!fileTime.equals(indexTime))
                updateHint = "\nThe index of this file needs to be updated.";
            else
                updateHint = "";
        }
        else
        {
            indexTime = "NA";
            updateHint = "";
        }
        String[] selectionArgs = {file.toString()};
        // Looks up the file's row in MediaStore by its _data path; date_added holds seconds, hence
        // the multiplication by 1000 below.
        Cursor cursor = getAppContext().getContentResolver()
                .query(MediaStore.Files.getContentUri("external"), null, "_data = ?", selectionArgs, null);
        String addedTime = null;
        if (cursor != null && cursor.moveToFirst())
        {
            long added = cursor.getLong(cursor.getColumnIndex("date_added"));
            addedTime = format.format(new Date(added * 1000L));
        }
        if (cursor != null)
            cursor.close();
        String[] labels = {MainActivity.app.getBaseContext().getString(R.string.prog101),
                MainActivity.app.getBaseContext().getString(R.string.prog102),
                MainActivity.app.getBaseContext().getString(R.string.prog1021),
                MainActivity.app.getBaseContext().getString(R.string.prog1022),
                MainActivity.app.getBaseContext().getString(R.string.prog1031),
                MainActivity.app.getBaseContext().getString(R.string.prog105),
                MainActivity.app.getBaseContext().getString(R.string.prog106)};
        // When MediaStore has no row for the file, addedTime stays null and the text shows "null".
        return labels[0] + ": " + filename + "\n" + labels[1] + ": " + path + "\n" + labels[2] + ": " + title + "\n" + labels[3] + ": " + author
                + "\n" + labels[4] + ": " + addedTime + "\n" + labels[5] + ": " + fileTime + " / " + indexTime + "\n" + labels[6] + ": " + sizeText + updateHint;
    }

    /**
     * Receives the running count from copyAssetsDir, as a string, after each entry is copied.
     */
    public static interface ProgressCallback 
    {
        public void onProgress(String processed);
    }
    // 递归复制文件夹内容
    public void copyAssetsDir(Context context, String srcDir, String destDir,int total, ProgressCallback progCallback)  
    {
        // Copies an asset path to destDir: a name that lists children is treated as a folder and
        // copied entry by entry, and anything else as a file. An empty asset folder also lists no
        // children and so takes the file branch. Any exception is printed and ends that copy.
        try {
            // 获取assets中的文件和文件夹列表
            String[] assetFiles = context.getAssets().list(srcDir);
            if (assetFiles.length>0)
            {
	            // 创建目标目录
	            File destDirectory = new File(destDir);
	            destDirectory.mkdirs();
	            
	            // 遍历文件列表，递归复制文件和文件夹
	            for (String assetFile : assetFiles) {
	                // 递归复制文件或文件夹
	                copyAssetsDir(context, srcDir + "/" + assetFile, destDir + "/" + assetFile, ++total,progCallback);
	                // total is an int passed by value, so each level counts on from the value it
	                // received: with total 0 and three entries, the children get 1, 2 and 3 and
	                // progress reports "1", "2", "3", whatever those children copy beneath them.
	                if (progCallback!=null) progCallback.onProgress(String.valueOf(total));
	            }
            }
			else
            {
	        	// 打开assets中的文件输入流
	            InputStream inputStream = context.getAssets().open(srcDir);
	
	            // 创建目标文件输出流
	            FileOutputStream outputStream = new FileOutputStream(new File(destDir));
	
	            // 读取并写入文件内容
	            byte[] buffer = new byte[1024];
	            // The 1024-byte buffer is refilled until read returns -1; the streams are closed
	            // only on this normal path.
	            int length;
	            while ((length = inputStream.read(buffer)) != -1) {
	                outputStream.write(buffer, 0, length);
	            }
	            outputStream.flush();
	            
	            // 关闭输入流和输出流
	            inputStream.close();
	            outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a unit index to a byte multiplier: 0 is 1, 1 is 1024, 2 is 1024², and 3 is 1024³; any
     * other value gives 0.
     */
    public static long unitMultiplier(int unit)
    {
    	long multi=0;
    	switch(unit)
    	{
    		case 0:
    			multi=1;
    		break;
			case 1:
				multi=1024;
			break;
			case 2:
				multi=1024*1024;
			break;
			case 3:
				// 1024*1024*1024 is 1073741824, which still fits in an int before it widens to
				// long.
				multi=1024*1024*1024;
			break;	
    	}
    	return multi;
    }
    
    /**
     * Draws each character from the 62 digits and ASCII letters with SecureRandom; a length of 0
     * gives the empty string.
     */
    public static String randomString(int length)
    {
    	final String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    	SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
    
    /**
     * Formats with one decimal, rounding half up, in G, M or K: 1536 gives "1.5K", 1572864 gives
     * "1.5M", and sizes under 1 KB still use K, so 500 gives "0.5K". A null fileSize throws when
     * unboxed.
     */
    public static String formatFileSize(Long fileSize)
    {
    	String strFileSize="";
    	if (fileSize>=1024*1024*1024)
    	{
    		strFileSize = String.valueOf(new BigDecimal((double)fileSize/1024/1024/1024)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) + "G";
    	}
        else if (fileSize>=1024*1024)
        {
        		strFileSize = String.valueOf(new BigDecimal((double)fileSize/1024/1024)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) + "M";
        }
        else
        {
        	strFileSize = String.valueOf(new BigDecimal((double)fileSize/1024)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) + "K";
        }
    	
    	return strFileSize;
    }
    
  /**
   * Wall time elapsed since startTime in seconds, rounded half up to one decimal: 1250 ms gives
   * 1.3.
   */
  public static double secondsSince(Date startTime)
  {
  	Date endTime = new Date();
  	double secondsDiff=(endTime.getTime()-startTime.getTime());
  	return new  BigDecimal(secondsDiff/1000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
  }
        
  /**
   * Depth-first list of every file under directory; when bListFolder is true, each folder is added
   * before its contents. A folder where listFiles returns null contributes nothing.
   */
  public List<File> listFilesRecursive(File directory, boolean bListFolder)
  {
	  List<File> allFiles = new ArrayList<File>();

      File[] files = directory.listFiles();
      
      if (files != null) {
          for (File file : files) {
              if (file.isDirectory()) {
                  if (bListFolder) allFiles.add(file);
                  allFiles.addAll(listFilesRecursive(file,bListFolder));
              } else {
                  allFiles.add(file);
              }
          }
      }

      return allFiles;
  }

  /**
   * MultiDex.install runs right after the base context is attached, before onCreate.
   */
  @Override
  protected void attachBaseContext(Context base) {
	  super.attachBaseContext(base);
	  androidx.multidex.MultiDex.install(this);
  }
	
  /**
   * Reads a comma-separated folder list, drops entries that no longer exist or are plain files,
   * writes the pruned list back, and returns it, or null when nothing is left.
   */
  public String[] getExistingPrefList(String whichDir)
	{
    	String[] dirList=null;
    	String strDirList=prefStore.prefs.getString(whichDir, "");
    	
    	if (!strDirList.equals(""))
    	{
    		String[] obj_dirList=strDirList.split(",");
    		// favorite_name pairs with favorite_dir by position, so it keeps the names of the kept folders
    		String[] names=whichDir.equals("favorite_dir") ? getPrefList("favorite_name") : null;
    		StringBuilder keptNames=new StringBuilder("");
    		
    		//检查已经失效的文件名(已不存在或非文件夹),将其移除
    		File f;
    		for (int i=0; i<obj_dirList.length; i++)
    		{
    			String dir=obj_dirList[i];
    			f=new File(dir);
    			// Removal wraps the list in commas and replaces ",dir," with ",": "/a,/b,/c,"
    			// minus "/b" becomes "/a,/c,". A last entry without a trailing comma finds no
    			// match and stays.
    			if (!f.exists() || f.isFile())
    				strDirList=(","+strDirList).replace(","+dir+",",",").substring(1);
    			else
    				keptNames.append((names!=null && i<names.length ? names[i] : "")+",");
    		}
    		    		
    		// The list is written back even when nothing was pruned; keptNames is saved only for
    		// "favorite_dir".
    		SharedPreferences.Editor editor = prefStore.prefs.edit();
    		editor.remove(whichDir);
    		editor.putString(whichDir, strDirList);
    		if (names!=null)
    			editor.putString("favorite_name", keptNames.toString());
    		editor.commit();
    		
    		// split drops the trailing empty string left by the final comma, so "/a,/c," yields
    		// two entries.
    		if (!strDirList.equals(""))
    		{
	    		dirList=strDirList.split(",");
    		}
    	}
    	
    	return dirList;
	}

    /**
     * Parses like getExistingPrefList but neither checks the folders nor writes anything; an unset
     * or empty value gives null.
     */
    public String[] getPrefList(String whichDir)
    {
        String[] dirList=null;
        String strDirList=prefStore .prefs.getString(whichDir, "");

        if (!strDirList.equals(""))
        {
            dirList=strDirList.split(",");
        }

        return dirList;
    }

    /**
     * Stores this object for getAppContext; the static helpers that use it depend on this having
     * run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
