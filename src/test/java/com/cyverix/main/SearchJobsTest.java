package com.cyverix.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyverix.R;

import app.dialog.MoreSearchDialog;
import app.dialog.ScanConfirmDialog2;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The search jobs (15-20) run from the main screen: keyword search, the phrase and proximity
 * buttons, stemming, history, favourites and the @-commands, over indexes the app builds itself
 * from files the test writes into a storage folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private EngListActivity main;
    private File docs;

    /** Launches the app on a storage volume and writes the named files into its "docs" folder. */
    private void start(String... nameText) throws Exception {
        TextApp app = Host.setUp();
        // Each test is a new process: the statics start over, as a fresh start would have them.
        MainActivity.app = app;
        EngListActivity.savedObjects = new SearchData();
        File root = Environment.getExternalStorageDirectory();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Storage", android.os.Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).build());
        main = Host.startMain();
        docs = new File(root, "docs");
        for (int i = 0; i < nameText.length; i += 2)
            FileUtils.writeStringToFile(new File(docs, nameText[i]), nameText[i + 1], "UTF-8");
    }

    /** Confirms "docs" in the folder dialog of the index scan: names and contents get indexed. */
    private void index() {
        ScanConfirmDialog2 confirm = new ScanConfirmDialog2();
        Bundle args = new Bundle();
        TreeMap<File, Boolean> folders = new TreeMap<>();
        folders.put(docs, true);
        args.putSerializable("tree_map", folders);
        confirm.setArguments(args);
        confirm.show(main.getFragmentManager(), "confirm");
        Host.settle();
        confirm.getDialog().findViewById(R.id.index_ok).performClick();
        Host.settle();
    }

    private List<String> search(String query) {
        main.searchInput.setText(query);
        main.searchButton.performClick();
        Host.settle();
        return rows();
    }

    /** The rows the result list shows, as "type:name". */
    private List<String> rows() {
        ListView list = main.listFragment.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.col_type)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.col_filename)).getText());
        }
        return rows;
    }

    /** Taps a row and returns the passages the detail view highlights. */
    private List<String> tap(int position) {
        ListView list = main.listFragment.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.settle();
        List<String> hits = new ArrayList<>();
        for (int i = 0; i < main.currentDoc.maxHit; i++)
            hits.add(main.currentDoc.contentString.substring(main.currentDoc.abl[i], main.currentDoc.ael[i]));
        return hits;
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void historyItem(int which) {
        main.findViewById(R.id.history).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Host.settle();
    }

    /** Presses a button of the command list ("direct" is on, so the command runs at once). */
    private List<String> command(int button) {
        main.findViewById(R.id.cmd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        Host.settle();
        return rows();
    }

    @Test
    public void keywordSyntaxSearchesTheIndexesThatDcAndDnChoose() throws Exception {
        start("alpha.txt", "The android phone shows reports", "beta.txt", "android tablet notes",
                "tablet.txt", "only this");
        index();
        assertEquals(asList("fc:beta.txt"), search("android & tablet"));
        assertEquals(main.getString(R.string.prog35) + "1/1", main.infoText.getText().toString());
        assertEquals(asList("fc:alpha.txt", "fc:beta.txt", "fn:tablet.txt"), search("android | tablet"));
        assertEquals(main.getString(R.string.prog35) + "3/3", main.infoText.getText().toString());
        assertEquals(asList("fc:alpha.txt"), search("android ~ tablet"));
        assertEquals(asList("fc:alpha.txt"), search("android AND NOT (tablet)"));
        assertEquals(asList("fc:alpha.txt"), search("repor"));
        assertEquals(asList("fc:alpha.txt"), search("\"android phone\""));

        MainActivity.app.prefStore.prefs.edit().putInt("dc", 0).commit();
        assertEquals(asList("fn:tablet.txt"), search("tablet"));
        MainActivity.app.prefStore.prefs.edit().putInt("dc", 1).putInt("dn", 0).commit();
        assertEquals(asList("fc:beta.txt"), search("tablet"));

        search("tab*");
        assertEquals("Input error!", message());
    }

    @Test
    public void phraseAndProximityButtonsAndProximitySearch() throws Exception {
        start("alpha.txt", "The android phone shows reports", "beta.txt", "android reports come later");
        index();
        main.searchInput.setText("ANDROID NOTE AND phone");
        main.findViewById(R.id.button4).performClick();
        // Only the whole word AND goes; the words that contain AND, OR or NOT stay.
        assertEquals("\"ANDROID NOTE  phone\"", main.searchInput.getText().toString());

        main.searchInput.setText("phone reports");
        main.findViewById(R.id.button5).performClick();
        assertEquals("\"phone reports\"~5", main.searchInput.getText().toString());
        main.searchButton.performClick();
        Host.settle();
        assertEquals(asList("fc:alpha.txt"), rows());
        assertEquals(asList("phone shows reports"), tap(0));

        assertEquals(asList("fc:beta.txt"), search("\"android reports\"~0"));
    }

    @Test
    public void stemmingModeFindsWordFormsAndHighlightsThem() throws Exception {
        start("notes.txt", "She runs. Every morning she went running");
        MainActivity.app.prefStore.prefs.edit().putBoolean("stemming", true).commit();
        main.loadPreferences();
        index();
        main.findViewById(R.id.search_opt).performClick();
        Host.settle();
        MoreSearchDialog more = null;
        for (android.app.Fragment f : main.getFragmentManager().getFragments())
            if (f instanceof MoreSearchDialog)
                more = (MoreSearchDialog) f;
        ListView modes = more.getDialog().findViewById(R.id.stem_lst);
        modes.performItemClick(null, 1, 1);
        assertTrue(Host.texts(main).contains("STEM"));

        assertEquals(asList("fc:notes.txt"), search("run"));
        // The hit that ends the document is found too.
        assertEquals(asList("runs", "running"), tap(0));
        assertEquals(asList("fc:notes.txt"), search("\"morning run\"~3"));
        // Each hit runs from the first to the last search word of its window.
        assertEquals(asList("runs. Every morning", "morning she went running"), tap(0));
    }

    @Test
    public void historySuggestionsPopupAndDialog() throws Exception {
        start("alpha.txt", "android phone", "beta.txt", "tablet");
        index();
        search("android");
        search("tablet");
        ListAdapter suggestions = main.searchInput.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals(asList("tablet", "android"), asList(suggestions.getItem(0), suggestions.getItem(1)));

        historyItem(5);
        DialogFragment history = (DialogFragment) main.getFragmentManager().findFragmentByTag("tag");
        View view = history.getView();
        assertEquals("Total search:2", ((TextView) view.findViewById(R.id.text01)).getText().toString());
        ListView past = view.findViewById(R.id.list_show_history);
        past.getAdapter().getView(1, null, past).findViewById(R.id.re_search).performClick();
        Host.settle();
        assertEquals("android", main.searchInput.getText().toString());
        assertEquals(asList("fc:alpha.txt"), rows());

        historyItem(5);
        history = (DialogFragment) main.getFragmentManager().findFragmentByTag("tag");
        history.getView().findViewById(R.id.history_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(0, ((ListView) history.getView().findViewById(R.id.list_show_history)).getAdapter().getCount());
        assertEquals("", FileUtils.readFileToString(new File(main.getFilesDir(), "history.txt"), "UTF-8"));
    }

    @Test
    public void favouritesListTheBookmarkedFolders() throws Exception {
        start();
        File work = new File(docs, "work"), home = new File(docs, "home");
        assertTrue(work.mkdirs() && home.mkdirs());
        MainActivity.app.prefStore.prefs.edit().putString("favorite_dir", work + "," + home + ",")
                .putString("favorite_name", "Work,Home,").commit();
        historyItem(4);
        assertEquals(asList("fo:" + home, "fo:" + work), rows());
        ListView list = main.listFragment.getListView();
        assertEquals("Home", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.col_title)).getText().toString());
    }

    @Test
    public void commandListRunsTheMoreSearchFunctions() throws Exception {
        start("a.txt", "x", "b.txt", "xyz", "song.mp3", "xx", "one.zip", "0123456789", "two.zip", "0123456789");
        index();
        assertEquals(new HashSet<>(asList("fn:a.txt", "fn:b.txt")), new HashSet<>(command(R.id.cm_ext)));
        assertEquals("@e txt", main.searchInput.getText().toString());
        assertEquals(asList("fn:song.mp3"), command(R.id.cm_audio));
        List<String> largest = command(R.id.cm_largest);
        assertEquals(new HashSet<>(asList("fn:one.zip", "fn:two.zip")), new HashSet<>(largest.subList(0, 2)));
        assertEquals(asList("fn:b.txt", "fn:song.mp3", "fn:a.txt"), largest.subList(2, 5));
        assertEquals(main.getString(R.string.prog35) + "5/5", main.infoText.getText().toString());
        assertEquals(asList("fn:b.txt", "fn:song.mp3"), search("@s 2 3 b"));
        assertEquals(new HashSet<>(asList("fn:one.zip", "fn:two.zip")), new HashSet<>(command(R.id.cm_du)));
        assertEquals(main.getString(R.string.prog35) + "2/2", main.infoText.getText().toString());

        search("@s 2 3 q");
        assertEquals("Input error!", message());
        search("@la");
        assertEquals("Input error!", message());
    }

    /** MediaStore as the media scanner fills it: the rows whose date_added lies inside the window. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<Object[]> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            Matcher window = Pattern.compile("date_added>(\\d+) and date_added<(\\d+)").matcher(where);
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_added", "date_modified", "_size"});
            for (Object[] file : files)
                if (window.find(0) && (Long) file[1] > Long.parseLong(window.group(1)) && (Long) file[1] < Long.parseLong(window.group(2)))
                    cursor.addRow(file);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Test
    public void timeAndPhotoCommands() throws Exception {
        start("new.txt", "n", "old.txt", "o");
        File photo = new File(docs, "photo.jpg"), picture = new File(docs, "picture.jpg");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ExifInterface exif = new ExifInterface(photo.toString());
        for (String tag : new String[]{ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_EXPOSURE_TIME,
                ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_ISO_SPEED_RATINGS,
                ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL})
            exif.setAttribute(tag, "1");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:01:01 10:00:00");
        exif.saveAttributes();
        index();
        assertEquals(asList("fn:photo.jpg"), command(R.id.cm_photo));

        long now = System.currentTimeMillis() / 1000;
        MediaStoreProvider.files.clear();
        MediaStoreProvider.files.add(new Object[]{new File(docs, "new.txt").toString(), now - 600, now - 600, 1L});
        MediaStoreProvider.files.add(new Object[]{new File(docs, "old.txt").toString(), now - 7200, now - 7200, 1L});
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        assertEquals(asList("fn:new.txt"), search("@m 0 1 h"));
        assertEquals(2, search("@m 0 3 h").size());
    }

    @Test
    public void historyPopupListsRecentAndFrequentFiles() throws Exception {
        start("alpha.txt", "android phone", "beta.txt", "android tablet");
        index();
        // Quoted, as the JVM's regex lacks the \p{Latin} that the highlight of "android*" uses.
        assertEquals(asList("fc:alpha.txt", "fc:beta.txt"), search("\"android\""));
        tap(0);
        tap(0);
        tap(1);
        historyItem(2);
        assertEquals("@rf", main.searchInput.getText().toString());
        assertEquals(asList("fn:beta.txt", "fn:alpha.txt"), rows());
        historyItem(3);
        assertEquals(asList("fn:alpha.txt", "fn:beta.txt"), rows());
    }
}
