/*
 * Handles the folder browser's Switch button by listing mounted storage paths from StorageUtils in
 * a storage picker; the chosen volume goes through StorageFileCallback, which reopens the browser
 * with this listener's context and callback.
 */
package com.cyverix.main;

import android.content.Context;
import android.content.DialogInterface;

import com.cyverix.tools.StorageUtils;

final class StorageSwitchListener implements DialogInterface.OnClickListener 
{
    final Context context;
    final TextApp.FileCallback callback;
    StorageSwitchListener(Context context, TextApp.FileCallback callback) 
    {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
    	String[] sdcardPaths=StorageUtils.getMountedPaths();
    	StorageFileCallback storageFileCallback=new StorageFileCallback(this);
        TextApp.showStoragePicker(sdcardPaths, context, storageFileCallback);
    }
}
