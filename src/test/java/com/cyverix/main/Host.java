package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.preference.Preference;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyverix.R;
import com.cyverix.service.IndexService;

import app.receiver.BillingHelper;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The parts of the Android host that Robolectric leaves to the test: the bound IndexService, the
 * storage volume and media store a device has, a background thread for AsyncTasks that can be
 * waited for, and the launcher path a user takes. Then the user's steps and read-backs that
 * several job tests share.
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
        bindIndexService();
        return app;
    }

    /** A new IndexService that binding connects to, as Android creates one for each start. */
    public static void bindIndexService() {
        indexService = Robolectric.buildService(IndexService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IndexService.class), indexService.onBind(null));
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

    /** MainActivity started from the launcher intent. */
    public static MainActivity launcher() {
        TextApp app = (TextApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * The launcher path: MainActivity asks for the storage permission, the user grants it (at a
     * later start it is granted already), and the main screen starts.
     */
    public static EngListActivity startMain() {
        MainActivity launcher = launcher();
        if (shadowOf(launcher).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            launcher.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EngListActivity.class.getName(), next.getComponent().getClassName());
        EngListActivity main = Robolectric.buildActivity(EngListActivity.class, next).setup().get();
        settle();
        return main;
    }

    /**
     * Index menu, "Choose folders": the folders listed are unchecked, the given ones (paths below
     * the storage) added with the folder picker, then "Index". With no folder given this builds
     * the filename index alone; with folders, also their content index.
     */
    public static void indexFolders(EngListActivity main, String... folders) {
        shadowOf(main).clickMenuItem(R.id.optIndex);
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        SetDirActivity setDir = Robolectric.buildActivity(SetDirActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        for (View view : shown(setDir.getWindow().getDecorView()))
            if (view instanceof ListView)
                for (int i = 0; i < ((ListView) view).getChildCount(); i++)
                    ((ListView) view).getChildAt(i).findViewById(R.id.col_check2).performClick();
        for (String folder : folders) {
            withText(setDir, setDir.getString(R.string.set_dir_add)).performClick();
            for (String name : folder.split("/")) {
                AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
                shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf(name));
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
        }
        withText(setDir, setDir.getString(R.string.set_dir_index)).performClick();
        settle();
    }

    /** The "filename" of each document Lucene finds in an index by a term (all documents when field is null). */
    public static List<String> found(File index, String field, String text) {
        List<String> names = new ArrayList<>();
        try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(index))) {
            IndexSearcher searcher = new IndexSearcher(reader);
            Query query = field == null ? new MatchAllDocsQuery() : new TermQuery(new Term(field, text));
            for (ScoreDoc hit : searcher.search(query, 1000).scoreDocs)
                names.add(searcher.doc(hit.doc).get("filename"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Collections.sort(names);
        return names;
    }

    /** Types a query into the search box and taps the search button. */
    public static void search(EngListActivity main, String query) {
        main.searchInput.setText(query);
        main.searchButton.performClick();
        settle();
    }

    /** The rows a list screen shows: per row the texts of the given views joined by ":", by default the file name. */
    public static List<String> rows(FileListActivity screen, int... views) {
        ListView list = screen.listFragment.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            for (int id : views.length == 0 ? new int[]{R.id.col_filename} : views)
                texts.append(texts.length() == 0 ? "" : ":").append(((TextView) row.findViewById(id)).getText());
            rows.add(texts.toString());
        }
        return rows;
    }

    /** The highlighted passages of a text, in their order. */
    public static List<String> highlighted(CharSequence text) {
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] spans = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(spanned::getSpanStart));
        List<String> passages = new ArrayList<>();
        for (ForegroundColorSpan span : spans)
            passages.add(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        return passages;
    }

    /** The alert dialogs shown so far whose message starts with the given text. */
    public static List<AlertDialog> dialogs(String start) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null
                    && shadowOf((AlertDialog) dialog).getMessage().toString().startsWith(start))
                found.add((AlertDialog) dialog);
        return found;
    }

    /** The last fragment of the given type that the activity holds (the top one for dialogs). */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        activity.getFragmentManager().executePendingTransactions();
        T found = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (type.isInstance(fragment))
                found = type.cast(fragment);
        return found;
    }

    /** The settings screen, opened from the main screen's menu. */
    public static PopupDetailActivity openSettings(EngListActivity main) {
        shadowOf(main).clickMenuItem(R.id.optSetting);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        PopupDetailActivity settings = Robolectric.buildActivity(PopupDetailActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Taps the row of a preference in the settings list, as a user does. */
    public static void tapPreference(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Back on the settings screen, "OK" to keep the changed search mode; the main screen gets the result. */
    public static void keepSettings(EngListActivity main, Activity settings) {
        settings.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        settle();
    }

    /** A small JPEG at a path below the storage; from a camera, with the EXIF a camera writes (make "Cam"). */
    public static File photo(String path, boolean camera) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (camera) {
            ExifInterface exif = new ExifInterface(file.getPath());
            String[] tags = {"Make", "Cam", "Model", "X1", "FNumber", "2.8", "DateTime", "2020:06:15 15:00:00",
                    "ExposureTime", "0.01", "Flash", "0", "FocalLength", "50/1", "ISOSpeedRatings", "100"};
            for (int i = 0; i < tags.length; i += 2)
                exif.setAttribute(tags[i], tags[i + 1]);
            exif.saveAttributes();
        }
        return file;
    }

    /** The texts a user sees on the screen of an activity. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(activity.getWindow().getDecorView()))
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /** The view of an activity that shows the text, as a user finds a control by its label. */
    public static View withText(Activity activity, String text) {
        for (View view : shown(activity.getWindow().getDecorView()))
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                return view;
        throw new AssertionError("no view shows " + text);
    }

    /** The visible views under root, each before its children. */
    private static List<View> shown(View root) {
        List<View> views = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE)
            return views;
        views.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views.addAll(shown(((ViewGroup) root).getChildAt(i)));
        return views;
    }
}
