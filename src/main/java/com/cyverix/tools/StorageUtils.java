/*
 * Lists the device's storage volumes with their path, state, removability and sizes, reading the
 * volume list through reflection on StorageManager and StorageVolume. getStorageVolumes builds one
 * StorageBean per volume, filling sizes from StatFs through getTotalBytes and getAvailableBytes
 * only for mounted volumes. getMountedPaths runs that scan against the app context and returns the
 * paths of volumes whose state is not "removed". The caught reflection and StatFs failures are
 * printed and yield an empty list or a zero size.
 */
package com.cyverix.tools;

import androidx.core.os.EnvironmentCompat;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.cyverix.main.TextApp;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /**
     * Volumes in states other than "removed", such as unmounted, are still returned; an empty
     * array results when the volume scan fails.
     */
    public static String[] getMountedPaths(){

        ArrayList<StorageBean> storageVolumes = getStorageVolumes(TextApp.getAppContext());
        List<String> mountedLists = new ArrayList<>();
        for(StorageBean sb:storageVolumes){
            if(!sb.getMounted().equals("removed"))
                mountedLists.add(sb.getPath());
        }
        return mountedLists.toArray(new String[mountedLists.size()]);

    }

    /**
     * Free bytes usable by the app as available blocks times block size, e.g. 1000 blocks of 4096
     * bytes give 4,096,000; a failure, such as a path StatFs cannot read, yields 0.
     */
    private static long getAvailableBytes(String storagePath){
        long blockSizeBytes;
        long availBytes;
        try{
            StatFs stat = new StatFs(storagePath);
            // The long getters exist from API 18; older releases use the int versions.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR2){
                blockSizeBytes = stat.getBlockSizeLong();
                availBytes = stat.getAvailableBlocksLong();
            }else{
                blockSizeBytes = stat.getBlockSize();
                availBytes = stat.getAvailableBlocks();
            }
            return availBytes * blockSizeBytes;
        }
        catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }

    public static ArrayList<StorageBean> getStorageVolumes(Context context){
        StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumeList and the StorageVolume getters are looked up by name, so a missing
            // method or class ends in the empty-list return at the bottom.
            Method getVolumeList = sm.getClass().getMethod("getVolumeList");
            Class storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Method getState=null;
            // getState is only looked up above KitKat; on KitKat and below, or when the lookup
            // fails, the state comes from the else branch below.
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
                try {
                    getState = storageVolumeClazz.getMethod("getState");
                } catch (NoSuchMethodException e) {
                    getState=null;
                    e.printStackTrace();
                }
            }
            Object result=null;
            try {
                // A failure inside getVolumeList leaves result null, which gives zero volumes and
                // an empty list.
                result = getVolumeList.invoke(sm);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            final int length = result == null ? 0 : Array.getLength(result);
            ArrayList<StorageBean> newStorageVolumes = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                long totalBytes = 0;
                long availableBytes = 0;
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                String mounted;
                if(getState!=null)
                    mounted=(String) getState.invoke(storageVolumeElement);
                else {
                    // Fallback order: getState, then Environment.getStorageState, then EnvironmentCompat.getStorageState for
                    // removable volumes. A non-removable volume is taken as mounted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mounted = Environment.getStorageState(new File(path));
                    } else {
                        if (removable)
                            mounted = EnvironmentCompat.getStorageState(new File(path));
                        else
                            mounted = Environment.MEDIA_MOUNTED;
                    }
                }
                // Sizes are read only for mounted volumes; others keep 0 total and 0 available
                // bytes.
                if (Environment.MEDIA_MOUNTED.equals(mounted)) {
                    totalBytes = getTotalBytes(path);
                    availableBytes = getAvailableBytes(path);
                }
                // Each volume is added whatever its state; filtering is left to callers such as
                // getMountedPaths.
                StorageBean sb = new StorageBean();
                sb.setAvailableSize(availableBytes);
                sb.setTotalSize(totalBytes);
                sb.setMounted(mounted);
                sb.setPath(path);
                sb.setRemovable(removable);
                newStorageVolumes.add(sb);
            }
            return newStorageVolumes;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
         // Reached on any reflection failure, so callers get an empty list.
         return new ArrayList<>();
    }

    /**
     * Capacity as block count times block size, e.g. 2000 blocks of 4096 bytes give 8,192,000;
     * returns 0 if StatFs fails, with the same API 18 split as getAvailableBytes.
     */
    private static long getTotalBytes(String storagePath) {
        long blockSizeBytes;
        long blockCount;
        try {
            StatFs stats = new StatFs(storagePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSizeBytes = stats.getBlockSizeLong();
                blockCount = stats.getBlockCountLong();
            } else {
                blockSizeBytes = stats.getBlockSize();
                blockCount = stats.getBlockCount();
            }
            return blockCount * blockSizeBytes;
        }
        catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }
}
