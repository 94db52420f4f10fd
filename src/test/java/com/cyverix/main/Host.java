package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyverix.service.IndexService;

import app.receiver.BillingHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The parts of the Android host that Robolectric leaves to the test: the bound IndexService, the
 * storage volume and media store a device has, a background thread for AsyncTasks that can be
 * waited for, and the launcher path a user takes.
 */
public final class Host {
    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    public static IndexService indexService;

    private Host() {
    }

    /** Binds IndexService as Android would, and runs AsyncTasks on a thread settle() waits for. */
    public static TextApp setUp() {
        TextApp app = (TextApp) RuntimeEnvironment.getApplication();
        // Each test is a new process: the statics start as the classes declare them.
        MainActivity.app = app;
        MainActivity.billingHelper = null;
        MainActivity.setupDone = false;
        MainActivity.inventoryLoaded = false;
        EngListActivity.savedObjects = new SearchData();
        FileListActivity.selectMode = false;
        BillingHelper.setTestPurchase(null);
        // The primary storage volume and the media store, as a device has them.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", UserHandle.getUserHandleForUid(0),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(background);
        indexService = Robolectric.buildService(IndexService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IndexService.class), indexService.onBind(null));
        return app;
    }

    /** Android's media store as the media scanner fills it: the files table the app queries. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("files", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** The media scanner records a file, with its added and modified times in milliseconds. */
    public static void scanned(File file, long added, long modified) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_ADDED, added / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
    }

    /** Waits for the background work and the index worker, and runs what they post to the UI. */
    public static void settle() {
        try {
            for (int i = 0; i < 4; i++) {
                ShadowLooper.idleMainLooper();
                background.submit(() -> { }).get(60, TimeUnit.SECONDS);
                CountDownLatch done = new CountDownLatch(1);
                indexService.runOnWorker(done::countDown, null, null);
                done.await(60, TimeUnit.SECONDS);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher path: MainActivity asks for the storage permission, the user grants it. */
    public static EngListActivity startMain() {
        TextApp app = (TextApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(app).grantPermissions(asked);
        launcher.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EngListActivity.class.getName(), next.getComponent().getClassName());
        EngListActivity main = Robolectric.buildActivity(EngListActivity.class, next).setup().get();
        settle();
        return main;
    }

    /** The texts a user sees on the screen of an activity. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
