/*
 * Exercises the search features from the main screen under Robolectric. Each test calls start to
 * launch the app and write name and text pairs into the docs folder of the emulated storage,
 * indexes that folder, then types queries or presses buttons. The rows shown are compared as
 * type:name strings, and tap opens a row and returns the passages the detail view highlights, so
 * tests check both which files match and what text is marked. The history, command and more-search
 * dialogs are driven through the latest dialog, with Host.settle after each action so queued work
 * finishes before the checks.
 */
package com.cyverix.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyverix.R;

import app.dialog.MoreSearchDialog;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The search jobs (15-20) run from the main screen: keyword search, the phrase and proximity
 * buttons, stemming, history and the @-commands (favourites, job 19, in FileJobsTest), over indexes
 * the app builds itself from files the test writes into a storage folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * The activity under test, set by start.
     */
    private EngListActivity main;
    /**
     * The docs folder under the storage root, where start writes the files and which the tests
     * index.
     */
    private File docs;

    /** Launches the app on a storage volume and writes the named files into its "docs" folder. */
    private void start(String... nameText) throws Exception {
        Host.setUp();
        main = Host.startMain();
        docs = new File(Environment.getExternalStorageDirectory(), "docs");
        // nameText alternates file name and content, so the loop steps by two; an odd count throws
        // on the last name. writeStringToFile creates docs and any parent folders as needed.
        for (int i = 0; i < nameText.length; i += 2)
            FileUtils.writeStringToFile(new File(docs, nameText[i]), nameText[i + 1], "UTF-8");
    }

    /** Runs a search; the rows shown, as "type:name". */
    private List<String> search(String query) {
        Host.search(main, query);
        return rows();
    }

    private List<String> rows() {
        // Reads the type and file name columns of each shown row into type:name strings.
        return Host.rows(main, R.id.col_type, R.id.col_filename);
    }

    /** Taps a row and returns the passages the detail view highlights. */
    private List<String> tap(int position) {
        ListView list = main.listFragment.getListView();
        // A fresh row view from the adapter, built with no convert view, serves as the clicked
        // view even when the list has not laid out its children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // One second on the looper lets the app's delayed handling of a single tap run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.settle();
        return Host.highlighted(((TextView) main.resultFragment.getView().findViewById(R.id.eng_detail)).getText());
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void historyItem(int which) {
        main.findViewById(R.id.history).performClick();
        // which is the index in the history popup: item 5 opens the full history dialog, item 2
        // fills in @rf and item 3 lists files in another order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        Host.settle();
    }

    /** Presses a button of the command list ("direct" is on, so the command runs at once). */
    private List<String> command(int button) {
        main.findViewById(R.id.cmd).performClick();
        // The button is found inside the command dialog itself, not in the activity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        Host.settle();
        return rows();
    }

    @Test
    public void keywordSyntaxSearchesTheIndexesThatDcAndDnChoose() throws Exception {
        // The name tablet.txt matches tablet, but its content does not.
        start("alpha.txt", "The android phone shows reports", "beta.txt", "android tablet notes",
                "tablet.txt", "only this");
        Host.indexFolders(main, "docs");
        // & needs both words, and only beta has android and tablet.
        assertEquals(asList("fc:beta.txt"), search("android & tablet"));
        assertEquals(main.getString(R.string.prog35) + "1/1", main.infoText.getText().toString());
        // | takes either word; tablet.txt matches by name only and so appears as an fn row.
        assertEquals(asList("fc:alpha.txt", "fc:beta.txt", "fn:tablet.txt"), search("android | tablet"));
        assertEquals(main.getString(R.string.prog35) + "3/3", main.infoText.getText().toString());
        // ~ excludes the second word: alpha has android without tablet.
        assertEquals(asList("fc:alpha.txt"), search("android ~ tablet"));
        assertEquals(asList("fc:alpha.txt"), search("android AND NOT (tablet)"));
        // The partial word repor still finds alpha, whose text holds reports.
        assertEquals(asList("fc:alpha.txt"), search("repor"));
        assertEquals(asList("fc:alpha.txt"), search("\"android phone\""));

        // More search: the name index unticked, only the content index is searched.
        main.findViewById(R.id.search_opt).performClick();
        Host.settle();
        // With opt_chk1 unticked, tablet.txt, which matches only by name, drops out of the tablet
        // results.
        Host.fragment(main, MoreSearchDialog.class).getDialog().findViewById(R.id.opt_chk1).performClick();
        Host.fragment(main, MoreSearchDialog.class).dismiss();
        assertEquals(asList("fc:beta.txt"), search("tablet"));

        // A trailing wildcard here is rejected with the Input error! alert.
        search("tab*");
        assertEquals("Input error!", message());
    }

    @Test
    public void phraseAndProximityButtonsAndProximitySearch() throws Exception {
        start("alpha.txt", "The android phone shows reports", "beta.txt", "android reports come later");
        Host.indexFolders(main, "docs");
        main.searchInput.setText("ANDROID NOTE AND phone");
        // button4 quotes the input; removing AND keeps the spaces on both sides of it, hence the
        // double space.
        main.findViewById(R.id.button4).performClick();
        // Only the whole word AND goes; the words that contain AND, OR or NOT stay.
        assertEquals("\"ANDROID NOTE  phone\"", main.searchInput.getText().toString());

        main.searchInput.setText("phone reports");
        // button5 quotes the words and appends ~5, a window of five.
        main.findViewById(R.id.button5).performClick();
        assertEquals("\"phone reports\"~5", main.searchInput.getText().toString());
        main.searchButton.performClick();
        Host.settle();
        assertEquals(asList("fc:alpha.txt"), rows());
        // The highlight runs from phone to reports, including the word between them.
        assertEquals(asList("phone shows reports"), tap(0));

        // ~0 requires adjacent words, so only beta's android reports matches; alpha has phone
        // between the two.
        assertEquals(asList("fc:beta.txt"), search("\"android reports\"~0"));
    }

    /** Indexes the docs folder, turns stemming on and picks the STEM search mode. */
    private void stemMode() {
        // The order is index, turn stemming on and keep the settings, then choose the second entry
        // of the stem list, which the screen then shows as STEM.
        Host.indexFolders(main, "docs");
        Activity settings = Host.openSettings(main);
        Host.tapPreference(settings, "stemming");
        Host.keepSettings(main, settings);
        main.findViewById(R.id.search_opt).performClick();
        Host.settle();
        ListView modes = Host.fragment(main, MoreSearchDialog.class).getDialog().findViewById(R.id.stem_lst);
        // A null view is enough here; the item is selected by position 1 alone.
        modes.performItemClick(null, 1, 1);
        assertTrue(Host.texts(main).contains("STEM"));
    }

    @Test
    public void stemmingModeFindsWordFormsAndHighlightsThem() throws Exception {
        start("notes.txt", "She runs. Every morning she went running");
        stemMode();
        // The stem search for run matches both runs and running.
        assertEquals(asList("fc:notes.txt"), search("run"));
        // The hit that ends the document is found too.
        assertEquals(asList("runs", "running"), tap(0));
        // With stemming, the window of three words still matches morning and the two forms of run.
        assertEquals(asList("fc:notes.txt"), search("\"morning run\"~3"));
        // Each hit runs from the first to the last search word of its window.
        assertEquals(asList("runs. Every morning", "morning she went running"), tap(0));
    }

    @Test
    public void stemSearchReadsWordsLongerThanHundredLetters() throws Exception {
        // A 101-letter word leads the text, before the words the search must find.
        start("notes.txt", "x".repeat(101) + " She runs. Every morning");
        stemMode();
        search("run");
        assertEquals(asList("runs"), tap(0));
        search("\"morning run\"~3");
        assertEquals(asList("runs. Every morning"), tap(0));
    }

    @Test
    public void stemSearchFindsEachOfTwoPhrases() throws Exception {
        start("notes.txt", "She runs. Every morning she went running");
        stemMode();
        // Two quoted phrases both match, and their highlights come back in document order.
        search("\"she went\" \"every morning\"");
        assertEquals(asList("Every morning", "she went"), tap(0));
    }

    @Test
    public void stemSearchTakesABracketInAQuotedTermLiterally() throws Exception {
        // The bracket is kept as part of the quoted term, so the text with 报告[1 is found.
        start("notes.txt", "报告[1 done");
        stemMode();
        assertEquals(asList("fc:notes.txt"), search("\"报告[1\""));
        assertEquals(asList("报告[1"), tap(0));
    }

    @Test
    public void upperCaseWordInsideAnOperatorIsListedAndHighlighted() throws Exception {
        start("no.txt", "No entry");
        Host.indexFolders(main, "docs");
        // Typed in capitals, NO is searched as a plain word; it matches both the content and the
        // name no.txt.
        assertEquals(asList("fc:no.txt", "fn:no.txt"), search("NO"));
        ListView list = main.listFragment.getListView();
        View row = list.getAdapter().getView(0, null, list);
        // The name highlight is the lowercase no from the file name.
        assertEquals(asList("no"), Host.highlighted(((TextView) row.findViewById(R.id.col_filename)).getText()));
    }

    @Test
    public void searchesLeaveNoIndexFileOpen() throws Exception {
        start("alpha.txt", "android phone");
        Host.indexFolders(main, "docs");
        for (int i = 0; i < 3; i++)
            search("android");
        // The prefix holds both indexes, eindex and eindex_file.
        String indexes = MainActivity.app.prefStore.indexDir.getCanonicalPath();
        // /proc/self/fd lists this process's open descriptors as links; resolving each one to its
        // canonical path shows whether any still points under the index directory after three
        // searches. The check needs a host with /proc, since listFiles returns null without it.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(indexes));
    }

    @Test
    public void historySuggestionsPopupAndDialog() throws Exception {
        start("alpha.txt", "android phone", "beta.txt", "tablet");
        Host.indexFolders(main, "docs");
        search("android");
        search("tablet");
        // The suggestions list the past queries, newest first.
        ListAdapter suggestions = main.searchInput.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals(asList("tablet", "android"), asList(suggestions.getItem(0), suggestions.getItem(1)));

        historyItem(5);
        DialogFragment history = (DialogFragment) main.getFragmentManager().findFragmentByTag("tag");
        View view = history.getView();
        assertEquals("Total search:2", ((TextView) view.findViewById(R.id.text01)).getText().toString());
        ListView past = view.findViewById(R.id.list_show_history);
        // Row 1 of the history list is the older query, android; its re_search button puts it back
        // in the input and runs it.
        past.getAdapter().getView(1, null, past).findViewById(R.id.re_search).performClick();
        Host.settle();
        assertEquals("android", main.searchInput.getText().toString());
        assertEquals(asList("fc:alpha.txt"), rows());

        historyItem(5);
        history = (DialogFragment) main.getFragmentManager().findFragmentByTag("tag");
        history.getView().findViewById(R.id.history_clear).performClick();
        // Confirming the clear empties both the shown list and history.txt in the app's files
        // folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(0, ((ListView) history.getView().findViewById(R.id.list_show_history)).getAdapter().getCount());
        assertEquals("", FileUtils.readFileToString(new File(main.getFilesDir(), "history.txt"), "UTF-8"));
    }

    @Test
    public void commandListRunsTheMoreSearchFunctions() throws Exception {
        // Contents set the sizes: a.txt 1 byte, song.mp3 2, b.txt 3 and each zip 10.
        start("a.txt", "x", "b.txt", "xyz", "song.mp3", "xx", "one.zip", "0123456789", "two.zip", "0123456789");
        Host.indexFolders(main, "docs");
        // cm_ext writes @e txt into the input and lists the two txt name rows.
        assertEquals(new HashSet<>(asList("fn:a.txt", "fn:b.txt")), new HashSet<>(command(R.id.cm_ext)));
        assertEquals("@e txt", main.searchInput.getText().toString());
        // Sorted by size, largest first: the two 10-byte zips in either order, then b.txt (3),
        // song.mp3 (2) and a.txt (1).
        List<String> largest = command(R.id.cm_largest);
        assertEquals(new HashSet<>(asList("fn:one.zip", "fn:two.zip")), new HashSet<>(largest.subList(0, 2)));
        assertEquals(asList("fn:b.txt", "fn:song.mp3", "fn:a.txt"), largest.subList(2, 5));
        assertEquals(main.getString(R.string.prog35) + "5/5", main.infoText.getText().toString());
        // @s 2 3 b keeps files of 2 to 3 bytes: b.txt and song.mp3.
        assertEquals(asList("fn:b.txt", "fn:song.mp3"), search("@s 2 3 b"));
        assertEquals(new HashSet<>(asList("fn:one.zip", "fn:two.zip")), new HashSet<>(command(R.id.cm_du)));
        assertEquals(main.getString(R.string.prog35) + "2/2", main.infoText.getText().toString());

        // An unknown unit q, and @la with no more input, each give the Input error! alert.
        search("@s 2 3 q");
        assertEquals("Input error!", message());
        search("@la");
        assertEquals("Input error!", message());
    }

    @Test
    public void timeCommand() throws Exception {
        start("new.txt", "n", "old.txt", "o");
        Host.indexFolders(main, "docs");
        long now = System.currentTimeMillis();
        // Host.scanned backdates the two files by 600000 ms (10 minutes) and 7200000 ms (2 hours),
        // so @m 0 1 h finds only new.txt and @m 0 3 h finds both.
        Host.scanned(new File(docs, "new.txt"), now - 600000, now - 600000);
        Host.scanned(new File(docs, "old.txt"), now - 7200000, now - 7200000);
        assertEquals(asList("fn:new.txt"), search("@m 0 1 h"));
        assertEquals(2, search("@m 0 3 h").size());
    }

    @Test
    public void historyPopupListsRecentAndFrequentFiles() throws Exception {
        start("alpha.txt", "android phone", "beta.txt", "android tablet");
        Host.indexFolders(main, "docs");
        assertEquals(asList("fc:alpha.txt", "fc:beta.txt"), search("android"));
        // alpha is opened twice and beta once, last; the @rf list then puts beta first and item 3
        // puts alpha first.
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
