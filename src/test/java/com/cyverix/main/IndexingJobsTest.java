package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cyverix.R;
import com.cyverix.service.IndexService;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        Host.fragment(main, DialogFragment.class).getDialog().findViewById(R.id.btn_ok).performClick();
        Host.settle();
        DialogFragment confirm = Host.fragment(main, DialogFragment.class);
        ListView folders = (ListView) confirm.getDialog().findViewById(R.id.list_preview_folder);
        assertEquals(2, folders.getCount());
        CheckBox logs = (CheckBox) folders.getAdapter().getView(1, null, folders).findViewById(R.id.col_check2);
        assertFalse(logs.isChecked());
        confirm.getDialog().findViewById(R.id.index_ok).performClick();
        Host.settle();

        assertEquals(report.getParent() + ",", prefs.getString("index_dir", ""));
        List<String> names = Host.found(MainActivity.app.prefStore.fileIndexDir, null, null);
        assertTrue(names.contains(report.getPath()));
        assertTrue(names.contains(new File(storage, "Pictures/cat.jpg").getCanonicalPath()));
        assertEquals(List.of(report.getPath()), Host.found(MainActivity.app.prefStore.indexDir, "contents", "quarterly"));
    }

    /** Slip: the scan dialog closed while its scan runs: the scan still ends. */
    @Test
    public void scanDialogClosedWhileScanning() {
        indexMenu(1);
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        DialogFragment scan = Host.fragment(main, DialogFragment.class);
        scan.getDialog().findViewById(R.id.btn_ok).performClick();
        android.app.Dialog spinner = ShadowDialog.getLatestDialog();
        scan.getDialog().findViewById(R.id.btn_quit).performClick();
        ShadowLooper.idleMainLooper();
        background.get(0).run();
        ShadowLooper.idleMainLooper();
        assertFalse(spinner.isShowing());
    }

    /** Job 8: the wizard shows at start while no index exists; "Choose folders" opens the folder choice. */
    @Test
    public void wizardAtFirstStartLeadsToFolderChoice() {
        DialogFragment wizard = Host.fragment(main, DialogFragment.class);
        ListView choices = (ListView) wizard.getDialog().findViewById(R.id.wizard_lst);
        assertEquals(2, choices.getCount());
        choices.performItemClick(null, 1, 1);
        wizard.getDialog().findViewById(R.id.btn_next).performClick();
        Host.settle();
        assertFalse(wizard.isAdded());
        assertEquals(SetDirActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 9: choose a folder with the picker (the demo folder unchecked) and index it: the content index holds its text. */
    @Test
    public void chosenFolderIsContentIndexed() throws Exception {
        Host.indexFolders(main, "Docs");
        assertEquals(report.getParent() + ",", prefs.getString("index_dir", ""));
        assertEquals(List.of(report.getPath()), Host.found(MainActivity.app.prefStore.indexDir, "contents", "quarterly"));
    }

    /** Slip: with no folder checked the folder choice rebuilds the filename index alone (ResetNameIndexTask). */
    @Test
    public void folderChoiceWithNoFolderIndexesNamesOnly() throws Exception {
        List<String> demo = Host.found(MainActivity.app.prefStore.indexDir, null, null);
        Host.indexFolders(main);
        assertTrue(Host.found(MainActivity.app.prefStore.fileIndexDir, null, null).contains(report.getPath()));
        assertEquals(1, prefs.getInt("fn", 0));
        assertEquals(demo, Host.found(MainActivity.app.prefStore.indexDir, null, null));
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
        connectLate(() -> ((AlertDialog) Host.fragment(main, DialogFragment.class).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        File index = MainActivity.app.prefStore.indexDir;
        assertEquals(List.of(changed.getPath()), Host.found(index, "contents", "zeppelin"));
        assertEquals(1, Host.found(index, "filename", changed.getPath()).size());
        assertEquals(List.of(added.getPath()), Host.found(index, "contents", "xylophone"));
        assertEquals(1, Host.found(index, "filename", new File(demo, "lucene.txt").getCanonicalPath()).size());
        assertTrue(Host.texts(main).contains(main.getString(R.string.index_updated)));
    }

    /** Job 11: after a filename index is built, command list "update" rebuilds it with a new file. */
    @Test
    public void updateCommandRebuildsFilenameIndex() throws Exception {
        Host.indexFolders(main);
        File added = new File(storage, "Docs/added.txt").getCanonicalFile();
        FileUtils.writeStringToFile(added, "added");
        main.findViewById(R.id.cmd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cm_upd).performClick();
        Host.settle();
        assertTrue(Host.found(MainActivity.app.prefStore.fileIndexDir, null, null).contains(added.getPath()));
    }

    /** Job 12: after a filename index is built, More search "index" rebuilds it with a new file. */
    @Test
    public void moreSearchIndexRebuildsFilenameIndex() throws Exception {
        Host.indexFolders(main);
        File added = new File(storage, "Docs/added.txt").getCanonicalFile();
        FileUtils.writeStringToFile(added, "added");
        main.findViewById(R.id.search_opt).performClick();
        Host.settle();
        Host.fragment(main, DialogFragment.class).getDialog().findViewById(R.id.btn_index).performClick();
        Host.settle();
        assertTrue(Host.found(MainActivity.app.prefStore.fileIndexDir, null, null).contains(added.getPath()));
    }

    /** Job 13: turning on the stemming analyzer in settings and keeping it re-indexes the content. */
    @Test
    public void analyzerChangeReindexesContent() throws Exception {
        File walk = new File(main.getExternalFilesDir("docsearch_demo"), "walk.txt").getCanonicalFile();
        FileUtils.writeStringToFile(walk, "walking");
        Activity settings = Host.openSettings(main);
        Host.tapPreference(settings, "stemming");
        Host.keepSettings(main, settings);
        assertEquals(List.of(walk.getPath()), Host.found(MainActivity.app.prefStore.stemIndexDir, "contents", "walk"));
    }

    /** Job 14: the check lights the bulb, the new files are listed, then indexed. */
    @Test
    public void newFilesAreFoundListedAndIndexed() throws Exception {
        Host.indexFolders(main);
        // The last index update was an hour ago: the time passing can't be driven, so it is set back.
        long now = System.currentTimeMillis();
        prefs.edit().putString("lastDatabaseUpdateTime", (now - 3600000) + ",").commit();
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
        assertTrue(Host.found(MainActivity.app.prefStore.fileIndexDir, null, null).contains(fresh.getPath()));
        assertEquals(R.drawable.bulb_blue, shadowOf(main.bulbButton.getDrawable()).getCreatedFromResId());
    }

    /** Opens the Index menu from the options menu and taps an entry. */
    private void indexMenu(int item) {
        shadowOf(main).clickMenuItem(R.id.optIndex);
        Host.settle();
        shadowOf((AlertDialog) Host.fragment(main, DialogFragment.class).getDialog()).clickOnItem(item);
        Host.settle();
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
        return Host.fragment(main, DialogFragment.class).getDialog();
    }
}
