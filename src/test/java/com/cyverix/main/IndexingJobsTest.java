package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyverix.R;
import com.cyverix.service.IndexService;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The indexing jobs (Index menu, wizard, folder choice, commands, new files), run from the main
 * screen on files the test makes on the device storage.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexingJobsTest {
    private TextApp app;
    private SharedPreferences prefs;
    private File storage;
    private File report;
    private EngListActivity main;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        storage = Environment.getExternalStorageDirectory();
        report = new File(storage, "Docs/report.txt").getCanonicalFile();
        FileUtils.writeStringToFile(report, "quarterly walking figures");
        FileUtils.writeStringToFile(new File(storage, "Pictures/cat.jpg"), "jpeg");
        main = Host.startMain();
        prefs = MainActivity.app.prefStore.prefs;
    }

    /**
     * Job 7: Index menu, find the folders, confirm them: names and contents are indexed. The scan
     * offers the topmost folders with text files, unchecked when one is over 1 MB.
     */
    @Test
    public void autoBuildIndexesScannedFolders() throws Exception {
        FileUtils.writeStringToFile(new File(storage, "Docs/old/notes.txt"), "notes");
        FileUtils.writeStringToFile(new File(storage, "Logs/big.log"), "x".repeat(1100000));
        indexMenu(1);
        topDialog().getDialog().findViewById(R.id.btn_ok).performClick();
        Host.settle();
        DialogFragment confirm = topDialog();
        ListView folders = (ListView) confirm.getDialog().findViewById(R.id.list_preview_folder);
        assertEquals(2, folders.getCount());
        CheckBox logs = (CheckBox) folders.getAdapter().getView(1, null, folders).findViewById(R.id.col_check2);
        assertFalse(logs.isChecked());
        confirm.getDialog().findViewById(R.id.index_ok).performClick();
        Host.settle();

        assertEquals(report.getParent() + ",", prefs.getString("index_dir", ""));
        List<String> names = stored(MainActivity.app.prefStore.fileIndexDir, new MatchAllDocsQuery());
        assertTrue(names.contains(report.getPath()));
        assertTrue(names.contains(new File(storage, "Pictures/cat.jpg").getCanonicalPath()));
        assertEquals(List.of(report.getPath()), contents(MainActivity.app.prefStore.indexDir, "quarterly"));
    }

    /** Job 8: the wizard shows at start while no index exists; "Choose folders" opens the folder choice. */
    @Test
    public void wizardAtFirstStartLeadsToFolderChoice() {
        DialogFragment wizard = topDialog();
        ListView choices = (ListView) wizard.getDialog().findViewById(R.id.wizard_lst);
        assertEquals(2, choices.getCount());
        choices.performItemClick(null, 1, 1);
        wizard.getDialog().findViewById(R.id.btn_next).performClick();
        Host.settle();
        assertFalse(wizard.isAdded());
        assertEquals(SetDirActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    /** Job 9: choose a folder with the picker and index it: the content index holds its text. */
    @Test
    public void chosenFolderIsContentIndexed() throws Exception {
        indexMenu(0);
        SetDirActivity setDir = Robolectric.buildActivity(SetDirActivity.class, lastStarted()).setup().get();
        tap(setDir, setDir.getString(R.string.set_dir_add));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(List.of(shadowOf(picker).getItems()).indexOf("Docs"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        tap(setDir, setDir.getString(R.string.set_dir_index));
        Host.settle();

        assertTrue(prefs.getString("index_dir", "").endsWith("," + report.getParent() + ","));
        assertEquals(List.of(report.getPath()), contents(MainActivity.app.prefStore.indexDir, "quarterly"));
    }

    /** Slip: with no folder checked the folder choice rebuilds the filename index alone (ResetNameIndexTask). */
    @Test
    public void folderChoiceWithNoFolderIndexesNamesOnly() throws Exception {
        List<String> demo = stored(MainActivity.app.prefStore.indexDir, new MatchAllDocsQuery());
        indexMenu(0);
        SetDirActivity setDir = Robolectric.buildActivity(SetDirActivity.class, lastStarted()).setup().get();
        ListView folders = find(setDir.getWindow().getDecorView(), ListView.class);
        folders.getChildAt(0).findViewById(R.id.col_check2).performClick();
        tap(setDir, setDir.getString(R.string.set_dir_index));
        Host.settle();

        assertTrue(stored(MainActivity.app.prefStore.fileIndexDir, new MatchAllDocsQuery()).contains(report.getPath()));
        assertEquals(1, prefs.getInt("fn", 0));
        assertEquals(demo, stored(MainActivity.app.prefStore.indexDir, new MatchAllDocsQuery()));
    }

    /**
     * Job 10: Index menu, Update: a changed document is indexed again, once (slips: the dialog
     * unbound the service before it connected; the update indexed a changed file twice).
     */
    @Test
    public void updateIndexesChangedAndNewDocumentsOnce() throws Exception {
        File demo = main.getExternalFilesDir("docsearch_demo");
        File changed = new File(demo, "welcome.txt").getCanonicalFile();
        FileUtils.writeStringToFile(changed, " zeppelin", true);
        changed.setLastModified(changed.lastModified() + 10000);
        File added = new File(demo, "added.txt").getCanonicalFile();
        FileUtils.writeStringToFile(added, "xylophone");

        indexMenu(3);
        connectLate(() -> ((AlertDialog) topDialog().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        File index = MainActivity.app.prefStore.indexDir;
        assertEquals(List.of(changed.getPath()), contents(index, "zeppelin"));
        assertEquals(1, stored(index, new TermQuery(new Term("filename", changed.getPath()))).size());
        assertEquals(List.of(added.getPath()), contents(index, "xylophone"));
        assertEquals(1, stored(index, new TermQuery(new Term("filename", new File(demo, "lucene.txt").getCanonicalPath()))).size());
        assertTrue(Host.texts(main).contains(main.getString(R.string.index_updated)));
    }

    /** Job 11: command list, "update": the filename index is rebuilt over the storage. */
    @Test
    public void updateCommandRebuildsFilenameIndex() throws Exception {
        // A filename index was built before, and the last index update was an hour ago.
        long now = System.currentTimeMillis();
        prefs.edit().putInt("fn", 1).putInt("dn", 1).putString("lastDatabaseUpdateTime", (now - 3600000) + ",").commit();
        main.findViewById(R.id.cmd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cm_upd).performClick();
        Host.settle();
        assertTrue(stored(MainActivity.app.prefStore.fileIndexDir, new MatchAllDocsQuery()).contains(report.getPath()));
    }

    /** Job 12: More search, "index": the filename index of all storage is rebuilt. */
    @Test
    public void moreSearchIndexRebuildsFilenameIndex() throws Exception {
        // A filename index was built before, and the last index update was an hour ago.
        long now = System.currentTimeMillis();
        prefs.edit().putInt("fn", 1).putInt("dn", 1).putString("lastDatabaseUpdateTime", (now - 3600000) + ",").commit();
        main.findViewById(R.id.search_opt).performClick();
        Host.settle();
        topDialog().getDialog().findViewById(R.id.btn_index).performClick();
        Host.settle();
        assertTrue(stored(MainActivity.app.prefStore.fileIndexDir, new MatchAllDocsQuery()).contains(report.getPath()));
    }

    /** Job 13: turning on the stemming analyzer in settings and keeping it re-indexes the content. */
    @Test
    public void analyzerChangeReindexesContent() throws Exception {
        File walk = new File(main.getExternalFilesDir("docsearch_demo"), "walk.txt").getCanonicalFile();
        FileUtils.writeStringToFile(walk, "walking");
        shadowOf(main).clickMenuItem(R.id.optSetting);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        PopupDetailActivity popup = Robolectric.buildActivity(PopupDetailActivity.class, settings).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) popup.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("stemming").performClick(fragment.getPreferenceScreen());
        popup.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        shadowOf(main).receiveResult(settings, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Host.settle();
        assertEquals(List.of(walk.getPath()), contents(MainActivity.app.prefStore.stemIndexDir, "walk"));
    }

    /** Job 14: the check lights the bulb, the new files are listed, then indexed. */
    @Test
    public void newFilesAreFoundListedAndIndexed() throws Exception {
        // A filename index was built before, and the last index update was an hour ago.
        long now = System.currentTimeMillis();
        prefs.edit().putInt("fn", 1).putInt("dn", 1).putString("lastDatabaseUpdateTime", (now - 3600000) + ",").commit();
        newFilesTab().findViewById(R.id.btn_check_now).performClick();
        Host.settle();
        assertEquals(R.drawable.bulb_blue, shadowOf(main.bulbButton.getDrawable()).getCreatedFromResId());
        File fresh = new File(storage, "Download/fresh.txt").getCanonicalFile();
        FileUtils.writeStringToFile(fresh, "new");
        Host.scanned(fresh, now - 60000, now - 60000);

        newFilesTab().findViewById(R.id.btn_check_now).performClick();
        Host.settle();
        assertEquals(R.drawable.bulb_yellow, shadowOf(main.bulbButton.getDrawable()).getCreatedFromResId());

        android.app.Dialog tab = newFilesTab();
        ((EditText) tab.findViewById(R.id.text_date)).setText(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)));
        ((EditText) tab.findViewById(R.id.text_time)).setText("010000");
        tab.findViewById(R.id.btn_list).performClick();
        Host.settle();
        assertTrue(Host.texts(main).contains(fresh.getName()));

        newFilesTab().findViewById(R.id.btn_update_newly).performClick();
        Host.settle();
        assertTrue(stored(MainActivity.app.prefStore.fileIndexDir, new MatchAllDocsQuery()).contains(fresh.getPath()));
        assertEquals(R.drawable.bulb_blue, shadowOf(main.bulbButton.getDrawable()).getCreatedFromResId());
    }

    /** Opens the Index menu from the options menu and taps an entry. */
    private void indexMenu(int item) {
        shadowOf(main).clickMenuItem(R.id.optIndex);
        Host.settle();
        shadowOf((AlertDialog) topDialog().getDialog()).clickOnItem(item);
        Host.settle();
    }

    private DialogFragment topDialog() {
        List<Fragment> all = main.getFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i) instanceof DialogFragment && ((DialogFragment) all.get(i)).getDialog() != null
                    && ((DialogFragment) all.get(i)).getDialog().isShowing())
                return (DialogFragment) all.get(i);
        throw new AssertionError("no dialog shown: " + all);
    }

    /**
     * Taps a control that binds the index service, with the service connecting as it does on a
     * device: after the UI work the tap queued, and only to connections still bound by then.
     */
    private void connectLate(Runnable tap) {
        ComponentName service = new ComponentName(app, IndexService.class);
        List<ServiceConnection> before = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        shadowOf(app).declareComponentUnbindable(service);
        tap.run();
        ShadowLooper.idleMainLooper();
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections()))
            if (!before.contains(connection))
                connection.onServiceConnected(service, Host.indexService.onBind(null));
        Host.settle();
    }

    /** Opens More search at its new-files tab with the bulb's "more" button. */
    private android.app.Dialog newFilesTab() {
        main.getActionBar().getCustomView().findViewById(R.id.more_bulb).performClick();
        Host.settle();
        return topDialog().getDialog();
    }

    /** Taps the control that shows this text. */
    private static void tap(Activity activity, String text) {
        for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class))
            if (text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        throw new AssertionError("no control " + text);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return findAll(root, type).get(0);
    }

    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The last activity the main screen started. */
    private Intent lastStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static List<String> contents(File index, String word) throws Exception {
        return stored(index, new TermQuery(new Term("contents", word)));
    }

    /** The "filename" of every document in an index that the query finds. */
    private static List<String> stored(File index, Query query) throws Exception {
        List<String> names = new ArrayList<>();
        try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(index))) {
            IndexSearcher searcher = new IndexSearcher(reader);
            for (ScoreDoc hit : searcher.search(query, 1000).scoreDocs)
                names.add(searcher.doc(hit.doc).get("filename"));
        }
        return names;
    }
}
