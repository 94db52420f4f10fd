/*
 * Drives the app under Robolectric through the shared Host helpers: each test writes files under
 * the emulated external storage and then opens FileBrowserActivity or searches from the main
 * activity. It works through rows, their ⋮ menus and the dialogs these open, then checks the files
 * on disk, the intents started, the dialog texts and the filename index. The helpers idle the main
 * looper after every click, because menus, dialogs and file jobs post their work there and would
 * otherwise not have run when the assertions read the state.
 */
package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.cyverix.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/**
 * The file jobs of the row menu (MoreOptionsDialog) and the file browser, over files the test makes
 * on the device's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * card is a sibling of the storage root, registered in start as a second, removable volume.
     */
    private File storage;
    private File card;
    private EngListActivity main;

    /**
     * Runs before each test. Host.setUp comes first and startMain last, so the volume and MIME
     * mapping are in place before the main activity starts; card is created before it is
     * registered, so the volume points at an existing folder.
     */
    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        card = new File(storage.getParentFile(), "card");
        card.mkdirs();
        Host.setUp();
        // A second storage volume, and the MIME type of text files, as Android has them.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("card", card,
                "SD card", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        main = Host.startMain();
    }

    /**
     * The file's content is its own relative path; commons-io creates any missing parent folders,
     * so "Docs/note.txt" needs no mkdirs.
     */
    private File make(String relPath) throws Exception {
        File f = new File(storage, relPath);
        FileUtils.writeStringToFile(f, relPath);
        return f;
    }

    /**
     * Counts hits for the file's canonical path in the filename index: 1 after indexing, 0 once
     * the app has dropped it.
     */
    private static int indexed(File f) throws Exception {
        return Host.found(MainActivity.app.prefStore.fileIndexDir, "filename", f.getCanonicalPath()).size();
    }

    /** The browser as ⋮ "open in browser" starts it. */
    private FileBrowserActivity browse(File folder) {
        // folder_name is the extra that chooses the folder the browser opens at.
        Intent open = new Intent(main, FileBrowserActivity.class).putExtra("folder_name", folder.getPath());
        return open(open);
    }

    private static FileBrowserActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; idling the looper then runs
        // the posted list loading, so rows exist on return.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return browser;
    }

    private static ListView list(FileListActivity a) {
        return a.listFragment.getListView();
    }

    /**
     * The assertion message lists the rows actually shown, so a missing name reports what was
     * there instead.
     */
    private static View row(FileListActivity a, String name) {
        int i = Host.rows(a).indexOf(name);
        assertTrue(name + " in " + Host.rows(a), i >= 0);
        return TextApp.getListItemView(i, list(a));
    }

    /**
     * A row tap only counts as a single tap after the double-tap timeout passes without a second
     * tap, so the looper is advanced by exactly that timeout.
     */
    private static void tap(FileListActivity a, String name) {
        int i = Host.rows(a).indexOf(name);
        list(a).performItemClick(row(a, name), i, i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    /** The row's ⋮ button, then a button of the menu it opens. */
    private static void menu(FileListActivity a, String name, int item) {
        // The ⋮ button opens the row menu as a dialog, which becomes the latest dialog; its item
        // is then found by id and clicked.
        row(a, name).findViewById(R.id.btn_more).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * This cast fails if the latest dialog is not an AlertDialog, for example the row menu itself.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return shadowOf(latest()).getMessage().toString();
    }

    /**
     * which is one of AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    private static void button(int which) {
        latest().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types into the dialog's text box and presses OK. */
    private static void answer(String text) {
        ((EditText) shadowOf(latest()).getView()).setText(text);
        button(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Items are matched by their toString, which is how the picker's folder and volume entries are
     * compared here; with no match the test fails with the name it wanted.
     */
    private static void pick(String item) {
        ListView items = latest().getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals(item)) {
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no item " + item);
    }

    private static String title() {
        return shadowOf(latest()).getTitle().toString();
    }

    /**
     * actionMode exists only after "multi select" was chosen from a row menu; the item runs as if
     * tapped in the action bar.
     */
    private static void action(FileListActivity a, int item) {
        a.actionMode.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checking the box fires its listener, and idling runs whatever that listener posted.
     */
    private static void check(View row) {
        ((CheckBox) row.findViewById(R.id.chk_item)).setChecked(true);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A fake resolver entry, so the package manager offers this component for an intent registered
     * with it.
     */
    private static ResolveInfo handler(String pkg, String cls) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = cls;
        info.isDefault = true;
        return info;
    }

    /** A content URI of the app's FileProvider for the file (its root name depends on the run). */
    private static void assertShared(Uri uri, String tail) {
        // Only the scheme, the authority and the path's end are checked, because the provider's
        // root segment varies between runs.
        assertEquals("content", uri.getScheme());
        assertEquals("com.cyverix.provider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith(tail));
    }

    @Test
    public void openFileOrInstallApk() throws Exception {
        File note = make("Docs/note.txt");
        make("Docs/tool.apk");
        FileBrowserActivity browser = browse(note.getParentFile());

        menu(browser, "note.txt", R.id.mu_open);
        // Each getNextStartedActivity call takes the next started intent off the queue, so the
        // second menu action below is read separately.
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertShared(view.getData(), "/Docs/note.txt");
        assertEquals("text/plain", view.getType());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        menu(browser, "tool.apk", R.id.mu_open);
        Intent install = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertShared(install.getData(), "/Docs/tool.apk");
        // An .apk is opened with the package-archive MIME type, which routes the intent to the
        // installer instead of a viewer.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void openContainingFolderInBrowserOrFileManager() throws Exception {
        File report = make("Reports/q3summary.txt");
        // Indexing first lets the search find the file, so its row appears on the main screen.
        Host.indexFolders(main);
        Host.search(main, "q3summary");

        menu(main, "q3summary.txt", R.id.mu_open_explorer);
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // high_light carries the file's name, so the browser can mark that row in the folder.
        assertEquals(report.getParent(), browse.getStringExtra("folder_name"));
        assertEquals("q3summary.txt", browse.getStringExtra("high_light"));
        // Starting the browser from the captured intent shows that it really opens at the file's
        // folder.
        assertEquals(report.getParent(), open(browse).folderName.getText().toString());

        // A file manager the app knows (ES File Explorer) is installed.
        String folder = report.getParent() + "/";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(folder), "*/*"),
                handler("com.estrongs.android.pop", "com.estrongs.android.pop.view.FileExplorerActivity"));
        menu(main, "q3summary.txt", R.id.mu_open_external);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The app wraps the file manager's intent in a chooser; the inner intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent explorer = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.estrongs.android.pop", explorer.getComponent().getPackageName());
        assertEquals(folder, explorer.getData().toString());
    }

    /** The device's geocoder: the address it finds is the point it was asked about. */
    @Implements(Geocoder.class)
    public static class PointGeocoder {
        /**
         * Returns the queried point as the address line, so the info dialog's GPS text shows which
         * coordinates the app asked about.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, latitude + "," + longitude);
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = PointGeocoder.class)
    public void fileInfoShowsExifOfImages() throws Exception {
        File photo = Host.photo("Photos/cam.jpg", true);
        // Taken at 33°30' south, 18°15' west.
        ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF stores degrees, minutes and seconds as rationals: 33 + 30/60 = 33.5, and the "S"
        // reference makes it -33.5; 18 + 15/60 = 18.25, and "W" gives -18.25.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "33/1,30/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "18/1,15/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.saveAttributes();
        FileBrowserActivity browser = browse(photo.getParentFile());

        menu(browser, "cam.jpg", R.id.mu_info);
        Dialog info = ShadowDialog.getLatestDialog();
        String details = ((TextView) info.findViewById(R.id.file_info1)).getText().toString();
        assertTrue(details, details.contains("cam.jpg") && details.contains(photo.getParent()));
        String exifText = ((TextView) info.findViewById(R.id.file_exif)).getText().toString();
        assertTrue(exifText, exifText.contains("Make:Cam"));
        // "-33.5,-18.25" is the geocoder's line for the decoded point, so it proves both the signs
        // and the minute conversion.
        assertTrue(exifText, exifText.contains("GPS info:-33.5,-18.25"));
    }

    @Test
    public void renameReindexesTheNewName() throws Exception {
        File old = make("Docs/draft.txt");
        Host.indexFolders(main);
        assertEquals(1, indexed(old));
        FileBrowserActivity browser = browse(old.getParentFile());

        menu(browser, "draft.txt", R.id.mu_rename);
        // The new name is typed into the rename dialog's text box and confirmed.
        answer("final.txt");
        File renamed = new File(old.getParent(), "final.txt");
        assertTrue(renamed.exists() && !old.exists());
        assertEquals("Rename successfully!", message());
        assertTrue(Host.rows(browser).contains("final.txt") && !Host.rows(browser).contains("draft.txt"));
        // The new path is found once in the index, not just the renamed file on disk.
        assertEquals(1, indexed(renamed));
    }

    @Test
    public void deleteDropsFromTheIndex() throws Exception {
        File doomed = make("Docs/old.txt");
        make("Docs/keep.txt");
        Host.indexFolders(main);
        assertEquals(1, indexed(doomed));
        FileBrowserActivity browser = browse(doomed.getParentFile());

        // The confirm dialog names the file by its full path before anything is deleted.
        menu(browser, "old.txt", R.id.mu_delete);
        assertTrue(message().startsWith(doomed.getPath()));
        button(AlertDialog.BUTTON_POSITIVE);
        assertFalse(doomed.exists());
        // The list refreshes itself after the delete, leaving only the other file.
        assertEquals(List.of("keep.txt"), Host.rows(browser));
        assertEquals(0, indexed(doomed));
    }

    @Test
    public void bookmarkAndUnbookmarkFolders() throws Exception {
        File alpha = new File(storage, "Alpha");
        File beta = new File(storage, "Beta");
        alpha.mkdir();
        beta.mkdir();
        FileBrowserActivity browser = browse(storage);
        menu(browser, "Alpha", R.id.mu_favorite);
        answer("First");
        menu(browser, "Beta", R.id.mu_favorite);
        answer("Second");

        // The bookmarked folder goes (deleted from the row menu): the other keeps its own name in
        // the favourites (job 19), which the history popup's "Bookmarks" lists.
        menu(browser, "Alpha", R.id.mu_delete);
        button(AlertDialog.BUTTON_POSITIVE);
        main.findViewById(R.id.history).performClick();
        // Item 4 is the fifth entry of the history popup, its bookmark list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Host.settle();
        // Only Beta is left, since Alpha was removed from the bookmarks when its folder was
        // deleted.
        assertEquals(List.of(beta.getPath()), Host.rows(main));
        assertEquals("Second", ((TextView) row(main, beta.getPath()).findViewById(R.id.col_title)).getText().toString());

        row(main, beta.getPath()).findViewById(R.id.btn_more).performClick();
        ShadowLooper.idleMainLooper();
        TextView favorite = ShadowDialog.getLatestDialog().findViewById(R.id.mu_favorite);
        // For a folder that is already bookmarked, the menu item shows prog0945's text, and
        // clicking it removes the bookmark.
        assertEquals(main.getString(R.string.prog0945), favorite.getText().toString());
        favorite.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Host.rows(main).isEmpty());
        // Both prefs end as empty strings, not missing keys; the null default would tell a missing
        // key apart.
        assertEquals("", MainActivity.app.prefStore.prefs.getString("favorite_dir", null));
        assertEquals("", MainActivity.app.prefStore.prefs.getString("favorite_name", null));
    }

    @Test
    public void aFileGoneFromStorageLeavesTheIndexWhenTapped() throws Exception {
        File gone = make("Docs/gone.txt");
        Host.indexFolders(main);
        FileBrowserActivity browser = browse(gone.getParentFile());
        assertTrue(gone.delete());

        // The file was deleted behind the app's back after the listing, so the tap hits a stale
        // row.
        tap(browser, "gone.txt");
        // The message is the file's path, a colon, then prog08's text.
        assertEquals(gone.getPath() + ":" + main.getString(R.string.prog08), message());
        assertEquals(0, indexed(gone));
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        File note = make("Docs/share.txt");
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"),
                handler("com.example.mail", "com.example.mail.Compose"));
        FileBrowserActivity browser = browse(note.getParentFile());

        menu(browser, "share.txt", R.id.mu_share);
        Intent send = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("*/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertShared(stream, "/Docs/share.txt");
    }

    @Test
    public void copyOrCutToClipboardAndPaste() throws Exception {
        File a = make("Src/a.txt");
        File b = make("Src/b.txt");
        File dest = new File(storage, "Src/Dest");
        dest.mkdir();
        FileBrowserActivity browser = browse(a.getParentFile());
        // The paste names the clip's folder by a path relative to "/", the working directory of an
        // app on a device, which the tests run in too.
        // Copy, then paste here in the same folder: the copy is numbered.
        menu(browser, "a.txt", R.id.mu_copy_clipboard);
        // The paste button only appears once the app's clip holds a copied or cut file.
        assertEquals(View.VISIBLE, browser.pasteButton.getVisibility());
        browser.pasteButton.performClick();
        Host.settle();
        assertEquals("Task completed ", message());
        // Pasting into the file's own folder keeps the original and names the copy with "(1)"
        // before the extension: a.txt becomes a(1).txt.
        assertTrue(a.exists() && new File(a.getParent(), "a(1).txt").exists());
        assertTrue(Host.rows(browser).contains("a(1).txt"));

        // Cut, then paste onto a folder from that folder's row menu: the file moves.
        menu(browser, "b.txt", R.id.mu_cut_clipboard);
        // Paste from a folder row's menu uses that folder as the target rather than the folder
        // being shown.
        menu(browser, "Dest", R.id.mu_paste);
        Host.settle();
        assertTrue(new File(dest, "b.txt").exists() && !b.exists());
        assertFalse(Host.rows(browser).contains("b.txt"));
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // After a cut is pasted, the clip's label is left as an empty string.
        assertEquals("", clipboard.getPrimaryClip().getDescription().getLabel().toString());
    }

    // Slip: pasting a clip that another app copied without a label.
    @Test
    public void pasteOfAClipWithoutLabel() throws Exception {
        File a = make("Src/a.txt");
        FileBrowserActivity browser = browse(a.getParentFile());
        menu(browser, "a.txt", R.id.mu_copy_clipboard);
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // Another app's clip, with a null label, replaces the one the app copied before the paste.
        clipboard.setPrimaryClip(new ClipData(null, new String[] {"text/plain"}, new ClipData.Item("note")));
        browser.pasteButton.performClick();
        Host.settle();
        // Even for that clip the label reads back as an empty string after the paste.
        assertEquals("", clipboard.getPrimaryClip().getDescription().getLabel().toString());
    }

    @Test
    public void multiSelectCopyAndDelete() throws Exception {
        make("Src/a.txt");
        make("Src/b.txt");
        File dest = new File(storage, "Dest");
        dest.mkdir();
        FileBrowserActivity browser = browse(new File(storage, "Src"));

        // Copy with nothing checked goes on to the picker.
        menu(browser, "a.txt", R.id.mu_multi_select);
        action(browser, R.id.am_copy);
        // The picker's title is prog212's text followed by the folder shown, and it starts at the
        // storage root.
        assertEquals(main.getString(R.string.prog212) + storage.getPath(), title());
        button(AlertDialog.BUTTON_NEGATIVE);

        menu(browser, "a.txt", R.id.mu_multi_select);
        ((CheckBox) browser.actionMode.getCustomView().findViewById(R.id.am_select)).setChecked(true);
        ShadowLooper.idleMainLooper();
        action(browser, R.id.am_copy);
        pick("Dest");
        // Confirming the picker opens a second dialog naming the target folder; only its positive
        // button starts the copy.
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(dest.getPath(), message());
        button(AlertDialog.BUTTON_POSITIVE);
        Host.settle();
        assertEquals("Task completed ", message());
        assertTrue(new File(dest, "a.txt").exists() && new File(dest, "b.txt").exists());

        browser = browse(dest);
        menu(browser, "a.txt", R.id.mu_multi_select);
        check(row(browser, "a.txt"));
        check(row(browser, "b.txt"));
        action(browser, R.id.am_delete);
        // The delete confirmation numbers each checked name on its own line.
        assertEquals("1. a.txt\n2. b.txt\n", message());
        button(AlertDialog.BUTTON_POSITIVE);
        Host.settle();
        assertEquals(0, dest.list().length);
        assertTrue(Host.rows(browser).isEmpty());
    }

    @Test
    public void multiSelectRefusesOneNameFromTwoFolders() throws Exception {
        File one = make("One/same.txt");
        File two = make("Two/same.txt");
        Host.indexFolders(main);
        Host.search(main, "same");
        assertEquals(List.of("same.txt", "same.txt"), Host.rows(main));

        menu(main, "same.txt", R.id.mu_multi_select);
        check(TextApp.getListItemView(0, list(main)));
        check(TextApp.getListItemView(1, list(main)));
        action(main, R.id.am_move);
        // Either order of the two paths is accepted, since the search's hit order is not fixed
        // here.
        assertTrue(message().startsWith(one.getPath() + "\n\n" + two.getPath() + "\n\n")
                || message().startsWith(two.getPath() + "\n\n" + one.getPath() + "\n\n"));
        assertTrue(message().contains("can't be copied/moved to the same folder"));
        // The refusal leaves multi-select mode on, so the selection can still be changed.
        assertTrue(FileListActivity.selectMode);
    }

    @Test
    public void directoryPickerSwitchesStorageAndMovesThere() throws Exception {
        File only = make("Src/Only/f.txt").getParentFile();
        File inbox = new File(card, "Inbox");
        inbox.mkdir();
        FileBrowserActivity browser = browse(only.getParentFile());
        menu(browser, "Only", R.id.mu_multi_select);
        check(row(browser, "Only"));
        action(browser, R.id.am_move);

        String folder = main.getString(R.string.prog212);
        assertEquals(folder + storage.getPath(), title());
        pick("Src");
        assertEquals(folder + only.getParent(), title());
        // ".." goes up one folder, back to the storage root.
        pick("..");
        assertEquals(folder + storage.getPath(), title());
        button(AlertDialog.BUTTON_NEUTRAL);
        // The neutral button lists the volumes; the card's entry is prog371's text, its number 1,
        // then its path in brackets.
        String external = main.getString(R.string.prog371) + "1 (" + card.getPath() + ")";
        pick(external);
        assertEquals(folder + card.getPath(), title());
        pick("Inbox");
        button(AlertDialog.BUTTON_POSITIVE);
        // After the target is picked, a confirmation titled "Move files to..." shows the
        // destination path.
        assertEquals("Move files to...", title());
        assertEquals(inbox.getPath(), message());
        button(AlertDialog.BUTTON_POSITIVE);
        Host.settle();

        assertTrue(new File(inbox, "Only/f.txt").exists());
        assertFalse(only.exists());
        // The folder the moved one came from stays.
        assertTrue(only.getParentFile().isDirectory());
        // Src held only the moved folder, so the browser now shows it empty.
        assertTrue(Host.rows(browser).isEmpty());
    }

    @Test
    public void browserRootsFoldersAndBookmarks() throws Exception {
        File work = make("Work/doc.txt").getParentFile();
        // The folder button: at first the storage roots.
        main.findViewById(R.id.folder_mode).performClick();
        FileBrowserActivity browser = open(shadowOf(main).getNextStartedActivity());
        // With no folder given, the browser lists the storage roots: internal storage first, then
        // the card.
        assertEquals(List.of(storage.getPath(), card.getPath()), Host.rows(browser));
        assertTrue(Host.texts(browser).contains("Internal storage"));

        tap(browser, storage.getPath());
        assertEquals(storage.getPath(), browser.folderName.getText().toString());
        tap(browser, "Work");
        assertEquals(List.of("doc.txt"), Host.rows(browser));
        browser.findViewById(R.id.folder_up).performClick();
        assertTrue(Host.rows(browser).contains("Work"));
        browser.findViewById(R.id.folder_up).performClick();
        assertEquals(List.of(storage.getPath(), card.getPath()), Host.rows(browser));

        shadowOf(browser).clickMenuItem(R.id.optNewFolder);
        answer("Fresh");
        // The roots list is no real folder, so a new folder there is refused.
        assertEquals("Can't create a directory here!", message());
        tap(browser, storage.getPath());
        shadowOf(browser).clickMenuItem(R.id.optNewFolder);
        answer("Fresh");
        assertTrue(new File(storage, "Fresh").isDirectory() && Host.rows(browser).contains("Fresh"));
        make("late.txt");
        browser.findViewById(R.id.btn_refresh).performClick();
        assertTrue(Host.rows(browser).contains("late.txt"));
        // Filter belongs to the search screen; in the browser the menu closes and nothing opens.
        menu(browser, "late.txt", R.id.mu_filter);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Home returns to the roots list from any folder.
        browser.findViewById(R.id.folder_home).performClick();
        assertEquals(List.of(storage.getPath(), card.getPath()), Host.rows(browser));

        shadowOf(browser).clickMenuItem(R.id.optBookmark);
        Intent bookmarks = shadowOf(browser).getNextStartedActivity();
        assertEquals(EngListActivity.class.getName(), bookmarks.getComponent().getClassName());
        // The bookmark menu hands over to the main activity, naming the method it should run in
        // methodName.
        assertEquals("handleFavoriteDirs", bookmarks.getStringExtra("methodName"));

        // The folder button opens the browser again at the last folder it showed.
        tap(browser, storage.getPath());
        tap(browser, "Work");
        main.findViewById(R.id.folder_mode).performClick();
        // The browser reopened from the main screen lists Work's file, the last folder shown.
        assertEquals(List.of("doc.txt"), Host.rows(open(shadowOf(main).getNextStartedActivity())));
    }
}
