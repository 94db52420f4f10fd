package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import app.receiver.BillingHelper;
import com.cyverix.R;
import com.cyverix.index.FileSearcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * Jobs 21-24: the sort and filter dialog, and the settings, functions and time tabs of More
 * search, over a filename index the app builds of files the test makes on the storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class MoreSearchJobsTest {

    @Before
    public void storage() {
        Host.setUp();
    }

    private static File make(String name, int size, char fill) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) fill);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The launcher start, then the filename index built from the Index menu. */
    private static EngListActivity startWithNameIndex() {
        EngListActivity main = Host.startMain();
        Host.indexFolders(main);
        return main;
    }

    private static Dialog open(EngListActivity main, int button) {
        main.findViewById(button).performClick();
        Host.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Host.settle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Ticks the rows of a check list in the filter dialog whose text ends with the given end. */
    private static void check(Dialog dialog, int list, String end) {
        ListView view = (ListView) dialog.findViewById(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (((TextView) row.findViewById(R.id.col_path)).getText().toString().endsWith(end))
                ((CheckBox) row.findViewById(R.id.col_check2)).setChecked(true);
        }
    }

    private static Dialog sortBy(Dialog filter, int item, int order) {
        ((Spinner) filter.findViewById(R.id.sort_item)).setSelection(item);
        ((Spinner) filter.findViewById(R.id.sort_order)).setSelection(order);
        return filter;
    }

    /** Opens More search, turns to the functions tab, fills the given fields and runs a function. */
    private static void runFunction(EngListActivity main, int button, String... fields) {
        Dialog more = open(main, R.id.search_opt);
        ((ViewPager) more.findViewById(R.id.pager_search)).setCurrentItem(1);
        for (int i = 0; i < fields.length; i += 2)
            type(more, Integer.parseInt(fields[i]), fields[i + 1]);
        click(more, button);
    }

    // Job 21 with a purchase: folders, extensions and size range filter, and the sort by size.
    @Test
    public void filterDialogFiltersAndSortsBySize() throws Exception {
        BillingHelper.setTestPurchase("bas_version");
        make("docs/report1.txt", 10, 'a');
        make("docs/report2.log", 3000, 'a');
        make("docs/report4.txt", 2000, 'a');
        make("docs/report5.txt", 5000, 'a');
        make("pics/report3.txt", 500, 'a');
        EngListActivity main = startWithNameIndex();
        Host.search(main, "report");
        assertEquals(5, Host.rows(main).size());

        Dialog filter = open(main, R.id.filter_file);
        check(filter, R.id.list_show_folder, "/docs");
        check(filter, R.id.list_show_ext, "txt");
        type(filter, R.id.min_size, "0.001");
        click(sortBy(filter, 6, 1), R.id.sort_ok);
        assertEquals(Arrays.asList("report5.txt", "report4.txt"), Host.rows(main));
        assertTrue(Host.texts(main).contains(main.getString(R.string.prog35) + "2/5"));
    }

    // Slip: the filter's sorts by relevance and by match count on a search list whose name row
    // has neither a percent nor a "(n)" count, next to content rows that have both.
    @Test
    public void sortByRelevanceAndMatchCountOnRowsWithoutThem() throws Exception {
        BillingHelper.setTestPurchase("bas_version");
        make("aaa/tablet_notes.txt", 10, 'a');
        EngListActivity main = startWithNameIndex();
        Host.search(main, "tablet");
        assertEquals(3, Host.rows(main).size());
        click(sortBy(open(main, R.id.filter_file), 3, 1), R.id.sort_ok);
        assertEquals("tablet_notes.txt", Host.rows(main).get(2));
        click(sortBy(open(main, R.id.filter_file), 4, 0), R.id.sort_ok);
        assertEquals("tablet_notes.txt", Host.rows(main).get(0));
    }

    // Slip: OK with a size field cleared closes the filter.
    @Test
    public void filterWithAClearedSizeFieldCloses() throws Exception {
        BillingHelper.setTestPurchase("bas_version");
        make("docs/report1.txt", 10, 'a');
        EngListActivity main = startWithNameIndex();
        Host.search(main, "report");
        Dialog filter = open(main, R.id.filter_file);
        type(filter, R.id.min_size, "");
        click(filter, R.id.sort_ok);
        assertFalse(filter.isShowing());
    }

    // Job 22: the settings tab sets the indexes searched, thumbnails, exclude words, the analyzer.
    @Test
    public void settingsTabSetsIndexesThumbnailsExcludeWordsAndAnalyzer() throws Exception {
        make("docs/tablet1.txt", 10, 'a');
        make("pics/tablet2.txt", 10, 'a');
        make("docs/.thumbnails/tablet3.jpg", 10, 'a');
        EngListActivity main = startWithNameIndex();
        Host.search(main, "tablet");
        assertEquals(Arrays.asList("android_tips.txt", "lucene.txt", "tablet1.txt", "tablet2.txt"),
                new ArrayList<>(new TreeSet<>(Host.rows(main))));

        Dialog more = open(main, R.id.search_opt);
        more.findViewById(R.id.opt_chk3).performClick();
        more.findViewById(R.id.chk_thumbnail).performClick();
        type(more, R.id.ex_keyword, "pics");
        ListView modes = (ListView) more.findViewById(R.id.stem_lst);
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        assertEquals(1, Host.dialogs(main.getString(R.string.prog013)).size());
        more.dismiss();
        Host.settle();

        Host.search(main, "tablet");
        assertEquals(Arrays.asList("tablet3.jpg", "tablet1.txt"), Host.rows(main));
        assertEquals("0", MainActivity.app.prefStore.defaultAnalyzer);
        assertTrue(Host.texts(main).contains("STD"));
    }

    // Slip: refusing the name index toggle while there is no name index stores it off.
    @Test
    public void refusedIndexToggleIsStoredOff() {
        EngListActivity main = Host.startMain();
        Dialog more = open(main, R.id.search_opt);
        CheckBox names = (CheckBox) more.findViewById(R.id.opt_chk1);
        names.performClick();
        names.performClick();
        assertFalse(names.isChecked());
        assertEquals(1, Host.dialogs("Note:Can't change the setting unless you create filename index.").size());
        more.dismiss();
        Host.settle();
        assertFalse(((CheckBox) open(main, R.id.search_opt).findViewById(R.id.opt_chk1)).isChecked());
        assertEquals(0, MainActivity.app.prefStore.prefs.getInt("dn", 1));
    }

    // Job 23: the functions tab lists by type, photos, the largest files, a size range.
    @Test
    public void functionsTabListsTypePhotosLargestAndSizeRange() throws Exception {
        make("music/song1.mp3", 300, 'a');
        make("music/notes.txt", 300, 'b');
        make("big/large1.bin", 9000, 'a');
        make("big/large2.bin", 8000, 'a');
        Host.photo("photos/camera.jpg", true);
        Host.photo("photos/drawing.jpg", false);
        EngListActivity main = startWithNameIndex();

        runFunction(main, R.id.btn_audio);
        assertEquals(Arrays.asList("song1.mp3"), Host.rows(main));
        assertTrue(Host.texts(main).contains(main.getString(R.string.prog35) + "1/1"));
        runFunction(main, R.id.btn_photo);
        assertEquals(Arrays.asList("camera.jpg"), Host.rows(main));
        runFunction(main, R.id.btn_largest, String.valueOf(R.id.text12), "2");
        assertEquals(Arrays.asList("large1.bin", "large2.bin"), Host.rows(main));

        Dialog more = open(main, R.id.search_opt);
        ((Spinner) more.findViewById(R.id.size_item)).setSelection(1);
        type(more, R.id.text22, "7");
        type(more, R.id.text24, "8");
        click(more, R.id.btn_size);
        assertEquals(Arrays.asList("large2.bin"), Host.rows(main));
    }

    // Job 23, duplicates: built off the UI thread, shown in groups on it, and the exclude words and
    // the filter keep the rows' group numbers in step.
    @Test
    public void duplicatesAreShownInGroupsThatTheFilterKeeps() throws Exception {
        BillingHelper.setTestPurchase("bas_version");
        make("dup/alpha1.txt", 100, 'a');
        make("dup/alpha2.txt", 100, 'a');
        make("dup/other.txt", 100, 'c');
        make("dup/beta1.log", 200, 'b');
        make("dup/beta2.log", 200, 'b');
        EngListActivity main = startWithNameIndex();
        Dialog more = open(main, R.id.search_opt);
        type(more, R.id.ex_keyword, "alpha2");
        more.dismiss();
        Host.search(main, "alpha1");
        List<FileSearcher.SearchResult> before = new ArrayList<>(main.fileIndex.results);

        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        runFunction(main, R.id.btn_duplicate);
        background.get(0).run();
        assertEquals(before, main.fileIndex.results);
        ShadowLooper.idleMainLooper();

        List<String> shown = Host.rows(main);
        assertEquals("alpha1.txt", shown.get(0));
        assertEquals(new HashSet<>(Arrays.asList("beta1.log", "beta2.log")), new HashSet<>(shown.subList(1, 3)));
        assertEquals(Arrays.asList(0, 1, 1), main.groupIds);
        assertTrue(Host.dialogs("index:").isEmpty());

        Dialog filter = open(main, R.id.filter_file);
        check(filter, R.id.list_show_ext, "log");
        click(filter, R.id.sort_ok);
        assertEquals(new HashSet<>(Arrays.asList("beta1.log", "beta2.log")), new HashSet<>(Host.rows(main)));
        assertEquals(Arrays.asList(1, 1), main.groupIds);
    }

    // Slip: the duplicate search closes each file it reads.
    @Test
    public void duplicateSearchLeavesNoFileOpen() throws Exception {
        List<String> copies = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            copies.add(make("same/copy" + i + ".txt", 50, 'a').getCanonicalPath());
        EngListActivity main = startWithNameIndex();
        runFunction(main, R.id.btn_duplicate);
        assertEquals(3, Host.rows(main).size());
        for (File fd : new File("/proc/self/fd").listFiles())
            assertFalse(copies.contains(fd.getCanonicalPath()));
    }

    // Slip: duplicates over 2 GB (sparse files) are found.
    @Test
    public void duplicatesOverTwoGigabytesAreFound() throws Exception {
        for (String name : new String[] {"big1.bin", "big2.bin"})
            try (RandomAccessFile f = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), name), "rw")) {
                f.setLength(1L << 31);
            }
        EngListActivity main = startWithNameIndex();
        runFunction(main, R.id.btn_duplicate);
        assertEquals(new HashSet<>(Arrays.asList("big1.bin", "big2.bin")), new HashSet<>(Host.rows(main)));
    }

    /** Picks 15 June 2020 at the given time in the date and time picker a button opens. */
    private static void pick(Dialog dialog, int button, int hour, int minute) {
        click(dialog, button);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_pick)).updateDate(2020, 5, 15);
        ((TimePicker) picker.findViewById(R.id.time_pick)).setHour(hour);
        ((TimePicker) picker.findViewById(R.id.time_pick)).setMinute(minute);
        click(picker, R.id.btn_ok);
    }

    // Job 24: the time tab lists files modified in the last days, in a date range, and the files
    // added since the last index update.
    @Test
    public void timeTabListsRecentFilesDateRangeAndNewFiles() throws Exception {
        EngListActivity main = startWithNameIndex();
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        long update = Long.parseLong(MainActivity.app.prefStore.prefs.getString("lastDatabaseUpdateTime", ""));
        Host.scanned(make("docs/fresh.txt", 10, 'a'), update + 1000, now - hour);
        Host.scanned(make("docs/yesterday.txt", 10, 'a'), now - 24 * hour, now - 24 * hour);
        Host.scanned(make("docs/lastweek.txt", 10, 'a'), now - 120 * hour, now - 120 * hour);
        long afternoon = new GregorianCalendar(2020, 5, 15, 15, 0).getTimeInMillis();
        Host.scanned(make("docs/afternoon.txt", 10, 'a'), afternoon, afternoon);
        Host.scanned(make("docs/morning.txt", 10, 'a'), afternoon - 12 * hour, afternoon - 12 * hour);

        Dialog more = open(main, R.id.more_bulb);
        type(more, R.id.text92, "0");
        type(more, R.id.text94, "2");
        click(more, R.id.btn_time);
        assertEquals(Arrays.asList("fresh.txt", "yesterday.txt"), Host.rows(main));

        more = open(main, R.id.more_bulb);
        pick(more, R.id.btn_time_pick1, 14, 30);
        pick(more, R.id.btn_time_pick2, 15, 45);
        click(more, R.id.btn_time1);
        assertEquals(Arrays.asList("afternoon.txt"), Host.rows(main));

        click(open(main, R.id.more_bulb), R.id.btn_list);
        assertEquals(Arrays.asList("fresh.txt"), Host.rows(main));
    }

    // Slip: a date range with its start date left empty lists nothing, and the search ends.
    @Test
    public void dateRangeWithAnEmptyDateListsNothing() {
        EngListActivity main = startWithNameIndex();
        Dialog more = open(main, R.id.more_bulb);
        type(more, R.id.text921, "");
        click(more, R.id.btn_time1);
        assertFalse(more.isShowing());
        assertTrue(Host.rows(main).isEmpty());
    }

    // Slip: the largest files with the count cleared list nothing, and the search ends.
    @Test
    public void largestWithAClearedCountListsNothing() {
        EngListActivity main = startWithNameIndex();
        runFunction(main, R.id.btn_largest, String.valueOf(R.id.text12), "");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.rows(main).isEmpty());
    }
}
