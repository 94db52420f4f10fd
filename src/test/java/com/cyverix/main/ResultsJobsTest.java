/*
 * Drives the app's result screens end to end under Robolectric. Each test writes text, image, PDF
 * or EPUB files into the emulated external storage, indexes them with Host.indexFolders and
 * searches with Host.search. It then taps rows, tabs and buttons and checks the list rows, the
 * detail text view, the info line and any dialogs that open. The helpers share the activity in
 * main and the storage root, both reset before every test. tapRow and idle advance the main looper
 * so that delayed and posted work has run before the assertions read the screen. Most rows are
 * found by name and type through row, so those checks do not depend on list order; some tests tap
 * fixed positions instead.
 */
package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.dialog.FileInfoDialog;
import app.dialog.MoreOptionsDialog;
import app.dialog.PhotoViewerDialog;
import app.dialog.PremiumDialog;
import app.receiver.BillingHelper;

import com.cyverix.R;
import com.cyverix.index.ShowBase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The result jobs: the result list, the document view, the hit sentences, the pane layout, PDF
 * and EPUB text extraction and the photo viewer, on files the test writes to the device storage
 * and indexes through the app's own index tasks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class ResultsJobsTest {
    /**
     * The activity under test. It is replaced by Host.startMain before each test and again in
     * tests that start the app a second time, so the helpers always read the current instance
     * through this field.
     */
    private EngListActivity main;
    /**
     * Root of the emulated external storage; each helper resolves its relative paths, such as
     * docs/zebra-notes.txt, against it.
     */
    private File storage;

    @Before
    public void start() {
        // Setup comes first; the storage root and the activity are taken only after it.
        Host.setUp();
        storage = Environment.getExternalStorageDirectory();
        main = Host.startMain();
    }

    // ---- helpers: files, indexing, and the user's taps ----

    private File write(String path, String text) throws Exception {
        File file = new File(storage, path);
        // Missing parent folders are created first, because Files.write fails when the directory
        // does not exist.
        file.getParentFile().mkdirs();
        // Encodes the text as UTF-8; with the default open options an existing file is truncated
        // and overwritten.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private File image(String path) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 8x8 ARGB bitmap saved as a lossless PNG gives a real, decodable image file;
            // the quality value of 100 has no effect for PNG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due in that window,
        // which is how posted delays fire inside a test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ListView list() {
        return main.listFragment.getListView();
    }

    /**
     * Scans the index's result list for the first entry matching both filename and type, so the
     * content row and the name row of the same file are told apart.
     */
    private int row(String name, String type) {
        for (int i = 0; i < main.fileIndex.results.size(); i++)
            if (main.fileIndex.results.get(i).filename.equals(name) && main.fileIndex.results.get(i).type.equals(type))
                return i;
        // Fails the test at once instead of returning -1, which would otherwise surface later as a
        // confusing null row view.
        throw new AssertionError("no row " + name + " " + type);
    }

    private View rowView(int position) {
        // getChildAt counts only the children on screen, so the adapter position is offset by the
        // first visible position; a row scrolled off screen gives null.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A tap on a result row (the app waits out the double-tap time). */
    private void tapRow(int position) {
        list().performItemClick(rowView(position), position, position);
        // Idles half a second, settles background work, then idles again, so both the delayed
        // single-tap handling and whatever it posts have run before the caller asserts.
        idle(500);
        Host.settle();
        idle(500);
    }

    private TextView detailText() {
        return main.resultFragment.getView().findViewById(R.id.eng_detail);
    }

    private void showDocumentTab() {
        // Clicks the tab whose label equals the prog162 string among the tab strip's touchables;
        // if no label matches nothing is clicked, and the later assertions fail.
        for (View tab : main.pagerFragment.getView().findViewById(R.id.sliding_tabs).getTouchables())
            if (tab instanceof TextView && ((TextView) tab).getText().toString().equals(main.getString(R.string.prog162)))
                tab.performClick();
        idle(500);
    }

    /** The screen is drawn, as a device draws each frame (this runs the scroll animations). */
    private void drawFrame() {
        View decor = main.getWindow().getDecorView();
        // Draws into an offscreen bitmap the size of the window; the decor must already be laid
        // out, since a zero width or height makes createBitmap throw.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    // ---- 25. Result list ----

    @Test
    public void resultListShowsHighlightedNamesTypesHitsSizesThumbnailsAndRowMenu() throws Exception {
        // The file holds three occurrences of zebra, which the hits column reports below as (3).
        write("docs/zebra-notes.txt", "A zebra is striped.\nThe zebra runs and another zebra rests.\n");
        image("docs/zebra-album/zebra1.png");
        Host.indexFolders(main, "docs");

        Host.search(main, "zebra");

        // The info line is the prog35 string followed by shown/total results, here 4/4.
        assertEquals(main.getString(R.string.prog35) + "4/4", main.infoText.getText().toString());
        View content = rowView(row("zebra-notes.txt", "fc"));
        assertEquals(List.of("zebra"), Host.highlighted(((TextView) content.findViewById(R.id.col_filename)).getText()));
        assertEquals("fc", text(content, R.id.col_type));
        // The hits column for a content row is a number with one decimal place followed by the hit
        // count in brackets; the failure message shows the actual text.
        assertTrue(text(content, R.id.col_scope_hits), text(content, R.id.col_scope_hits).matches("\\d+\\.\\d \\(3\\)"));
        assertTrue(text(content, R.id.col_title).endsWith("/docs"));
        // A text content row gets no thumbnail.
        assertNull(((ImageView) content.findViewById(R.id.thumbnail)).getDrawable());
        int photo = row("zebra1.png", "fn");
        View photoRow = rowView(photo);
        assertEquals("fn", text(photoRow, R.id.col_type));
        // For a name row of a file the same column shows the formatted file size instead of hits.
        assertEquals(TextApp.formatFileSize(new File(storage, "docs/zebra-album/zebra1.png").length()), text(photoRow, R.id.col_scope_hits));
        View folder = rowView(row("zebra-album", "fo"));
        // A folder row shows a directory marker and the number of files inside, here the one PNG.
        assertEquals("<dir> 1 file(s)", text(folder, R.id.col_scope_hits));
        // The thumbnail arrives asynchronously, so this polls up to 50 times: it sleeps 100 ms of
        // real time, then idles the looper so a posted result can be applied, about five seconds
        // at most.
        for (int i = 0; i < 50 && ((ImageView) rowView(photo).findViewById(R.id.thumbnail)).getDrawable() == null; i++) {
            Thread.sleep(100);
            idle(10);
        }
        assertNotNull("thumbnail", ((ImageView) rowView(photo).findViewById(R.id.thumbnail)).getDrawable());

        // The row's more button opens the options dialog; its arguments carry the tapped position
        // and the row type.
        rowView(photo).findViewById(R.id.btn_more).performClick();
        MoreOptionsDialog menu = Host.fragment(main, MoreOptionsDialog.class);
        assertEquals(photo, menu.getArguments().getInt("pos"));
        assertEquals("fn", menu.getArguments().getString("type1"));
        assertTrue(menu.getDialog().isShowing());
    }

    // ---- 26. Document view ----

    private void fling(float fromY, float toY) {
        // Sends a synthetic drag of four events 10 ms apart: down at fromY, moves at one and two
        // thirds of the way, and up at toY. For example, 900 to 300 moves through 700 and 500.
        TextView view = detailText();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 3, 0));
        idle(500);
    }

    @Test
    public void documentViewHighlightsHitsMovesHitToHitAndPageToPageInLargeFiles() throws Exception {
        // The text grows until it passes set lengths rather than for a fixed number of lines, so
        // the middle heron falls just past 140000 characters and the last one past 280000, far
        // apart in a file much larger than one page.
        StringBuilder doc = new StringBuilder("The heron begins this report.\n");
        for (int i = 0; doc.length() < 140000; i++)
            doc.append("Line ").append(i).append(" of the long report, in plain words.\n");
        doc.append("A heron stands in the middle.\n");
        for (int i = 0; doc.length() < 280000; i++)
            doc.append("Row ").append(i).append(" of the second half, in plain words.\n");
        doc.append("The report ends with the last heron.");
        write("long/report.txt", doc.toString());
        Host.indexFolders(main, "long");
        Host.search(main, "heron");
        tapRow(row("report.txt", "fc"));
        showDocumentTab();

        // The percent indicator is visible for this large file; the short file in the hit-sentence
        // test expects it to be INVISIBLE.
        assertEquals(View.VISIBLE, main.pagerFragment.percentText.getVisibility());
        String first = detailText().getText().toString();
        assertTrue(first, first.startsWith("The heron begins this report."));
        // Only one page of the file is loaded into the view, well under 2000 characters.
        assertTrue(first.length() < 2000);
        assertEquals(List.of("heron"), Host.highlighted(detailText().getText()));
        // The info line ends with result 1 of 1 and hit 1 of the 3 herons.
        assertTrue(main.infoText.getText().toString().endsWith("1/1:1/3"));

        // An upward drag loads the next page.
        fling(900, 300);
        String second = detailText().getText().toString();
        assertFalse(second.isEmpty());
        // The second page follows the first with no gap or overlap, since their concatenation is a
        // prefix of the document.
        assertTrue(doc.toString().startsWith(first + second));
        fling(300, 900);
        // Dragging back down returns to text that ends the first page.
        assertTrue(first.endsWith(detailText().getText().toString()));

        // The right button jumps to the next hit and loads the page that holds it.
        main.pagerFragment.rightButton.performClick();
        idle(500);
        assertTrue(main.infoText.getText().toString().endsWith(":2/3"));
        assertTrue(detailText().getText().toString().contains("A heron stands in the middle."));
        assertEquals(List.of("heron"), Host.highlighted(detailText().getText()));
        main.pagerFragment.rightButton.performClick();
        idle(500);
        assertTrue(main.infoText.getText().toString().endsWith(":3/3"));
        // The document's last character is shown (issue 9: DetailFragment cut it off).
        assertTrue(detailText().getText().toString().endsWith("The report ends with the last heron."));
        // Pressing right on the last hit keeps the counter at 3/3 and raises the prog032 toast.
        main.pagerFragment.rightButton.performClick();
        idle(500);
        assertTrue(main.infoText.getText().toString().endsWith(":3/3"));
        assertEquals(main.getString(R.string.prog032), ShadowToast.getTextOfLatestToast());
    }

    // Issue 18: after a rotation the kept document view loads its page into its new text view.
    @Test
    public void largeDocumentPageComesBackAfterRotation() throws Exception {
        StringBuilder doc = new StringBuilder("The heron begins this report.\n");
        for (int i = 0; doc.length() < 260000; i++)
            doc.append("Line ").append(i).append(" of the long report, in plain words.\n");
        write("long/report.txt", doc.toString());
        Host.indexFolders(main, "long");
        Host.search(main, "heron");
        tapRow(row("report.txt", "fc"));
        // Keeps a reference to the fragment shown before the rebuild; the assertion reads the new
        // view of this same instance after recreate.
        DetailFragment shown = main.resultFragment;
        // recreate rebuilds the activity as a configuration change such as a rotation would.
        main.recreate();
        idle(500);
        TextView view = shown.getView().findViewById(R.id.eng_detail);
        assertTrue(view.getText().toString(), view.getText().toString().startsWith("The heron begins this report."));
    }

    @Test
    public void freeNewUserIsHeldAtTheFourthOpenedDocument() throws Exception {
        for (int i = 1; i <= 4; i++)
            write("four/note" + i + ".txt", "A heron in note " + i + ".");
        Host.indexFolders(main, "four");
        Host.search(main, "heron");

        // Taps fixed positions 2 and 3 rather than finding rows by name.
        tapRow(2);
        assertTrue(main.infoText.getText().toString().endsWith(":1/1"));
        assertNull(Host.fragment(main, PremiumDialog.class));
        // Remembers the shown path so the gated tap can be shown to leave the document view
        // unchanged.
        String shown = main.resultFragment.pathText;
        tapRow(3);
        // The second tap brings up the premium dialog with the prog313 message instead of opening
        // the row.
        assertEquals(main.getString(R.string.prog313), Host.fragment(main, PremiumDialog.class).getArguments().getString("pur_message"));
        assertEquals(shown, main.resultFragment.pathText);
    }

    // ---- 27. Hit sentences ----

    @Test
    public void tappedHitSentenceMovesDocumentViewToThatHit() throws Exception {
        // 150 filler lines between hits keep the hits apart, so reaching the third one must scroll
        // the view, while the percent indicator stays hidden as asserted below.
        StringBuilder doc = new StringBuilder("First heron here.\n");
        for (int i = 0; i < 150; i++)
            doc.append("Filler line ").append(i).append(".\n");
        doc.append("Second heron there.\n");
        for (int i = 0; i < 150; i++)
            doc.append("More filler ").append(i).append(".\n");
        doc.append("Third heron at the end.\n");
        write("short/story.txt", doc.toString());
        Host.indexFolders(main, "short");
        Host.search(main, "heron");
        tapRow(row("story.txt", "fc"));
        assertEquals(View.INVISIBLE, main.pagerFragment.percentText.getVisibility());

        // The side list holds one row per hit sentence, three here, each with its hit highlighted.
        ListView sentences = main.sideFragment.getListView();
        assertEquals(3, sentences.getCount());
        TextView third = sentences.getChildAt(2).findViewById(R.id.eng_list_rowText2);
        assertTrue(third.getText().toString().contains("Third heron at the end."));
        assertEquals(List.of("heron"), Host.highlighted(third.getText()));
        // Tapping the third sentence moves the hit counter to 3/3.
        sentences.performItemClick(sentences.getChildAt(2), 2, 2);
        idle(1000);

        assertTrue(main.infoText.getText().toString().endsWith(":3/3"));
        // The scroll is animated, so a frame has to be drawn before scrollY reflects the move.
        drawFrame();
        View scroll = main.resultFragment.getView().findViewById(R.id.scroll_detail);
        assertTrue(scroll.getScrollY() > 0);
    }

    // ---- 28. Pane layout buttons (premium) ----

    private float weight(int id) {
        // Reads a pane's LinearLayout weight; the cast fails if the view is not inside a
        // LinearLayout.
        return ((LinearLayout.LayoutParams) main.findViewById(id).getLayoutParams()).weight;
    }

    @Test
    public void paneButtonsHoldFreeUserAtPremiumGate() {
        // For a free user each of the four expand buttons opens the premium dialog with the
        // prog3132 message; each dialog is dismissed so the next button's dialog is checked on its
        // own.
        for (int button : new int[] {R.id.expand_up, R.id.expand_up_top, R.id.expand_down, R.id.expand_down_bottom}) {
            main.findViewById(button).performClick();
            PremiumDialog gate = Host.fragment(main, PremiumDialog.class);
            assertEquals(main.getString(R.string.prog3132), gate.getArguments().getString("pur_message"));
            gate.dismiss();
        }
        // The return button is not gated: no dialog, the detail pane keeps weight 7, both panes
        // stay visible and no frame_pos preference is written.
        main.findViewById(R.id.expand_return).performClick();
        // Runs pending fragment transactions so that a dialog commit would be visible before the
        // null check.
        main.getFragmentManager().executePendingTransactions();
        assertNull(Host.fragment(main, PremiumDialog.class));
        assertEquals(7f, weight(R.id.eng_detail_container), 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.eng_list).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.eng_detail_container).getVisibility());
        assertFalse(MainActivity.app.prefStore.prefs.contains("frame_pos"));
    }

    @Test
    public void paneLayoutChosenByPremiumUserComesBackAtNextStart() {
        // A test purchase is set before a fresh start, so the new activity starts as a premium
        // user.
        BillingHelper.setTestPurchase("bas_version");
        main = Host.startMain();
        assertTrue(MainActivity.setupDone);
        main.findViewById(R.id.expand_down).performClick();
        // expand_down splits the weights as 2.5 for the detail pane and 7.5 for the list.
        assertEquals(2.5f, weight(R.id.eng_detail_container), 0f);
        assertEquals(7.5f, weight(R.id.eng_list), 0f);
        // expand_up_top hides the list entirely.
        main.findViewById(R.id.expand_up_top).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.eng_list).getVisibility());

        // A second start must restore the layout chosen before it.
        main = Host.startMain();
        // The saved layout is read back (issue 9: frame_pos was written and never read).
        assertEquals(View.GONE, main.findViewById(R.id.eng_list).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.eng_detail_container).getVisibility());
    }

    // ---- 29. PDF and EPUB text extraction ----

    private void writePdf(String path, String line) throws Exception {
        // Builds a one-page PDF with one line in Helvetica 12, placed 72 points from the left and
        // 700 from the bottom; the content stream is closed before save and the document after it.
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage();
            pdf.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA, 12);
                text.newLineAtOffset(72, 700);
                text.showText(line);
                text.endText();
            }
            pdf.save(new File(storage, path));
        }
    }

    private void writeEpub(String path, String title, String author, String paragraph) throws Exception {
        // A minimal EPUB 2 archive: the mimetype entry, a container that points to
        // OEBPS/content.opf, a package with title, creator and one spine chapter, and the chapter
        // holding the paragraph. The title, author and paragraph are inserted as they are, so they
        // must not contain XML special characters.
        String[][] entries = {
            {"mimetype", "application/epub+zip"},
            {"META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
            {"OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>"
                + author + "</dc:creator></metadata><manifest><item id=\"c1\" href=\"ch1.xhtml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/></spine></package>"},
            {"OEBPS/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>" + paragraph + "</p></body></html>"}};
        // Entries are written in array order, so mimetype is the first entry of the archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, path)))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void openedPdfAndEpubResultsHaveTheirTextExtractedAndShown() throws Exception {
        // writePdf and writeEpub do not create folders, so books is made first.
        new File(storage, "books").mkdirs();
        writePdf("books/heron-report.pdf", "The heron crossing report.");
        writeEpub("books/heron-tales.epub", "Heron Tales", "Ann Herder", "A heron walks the high pass.");
        Host.indexFolders(main);
        Host.search(main, "heron");

        tapRow(row("heron-report.pdf", "fn"));
        // Opening the PDF row leaves its extracted text in the cache file that
        // ShowBase.getTextCacheFile names for it.
        assertTrue(ShowBase.getTextCacheFile(new File(storage, "books/heron-report.pdf")).exists());
        // The pager moves to its second page to show the text.
        assertEquals(1, main.pagerFragment.pager.getCurrentItem());
        assertTrue(detailText().getText().toString().contains("The heron crossing report."));
        assertEquals(List.of("heron"), Host.highlighted(detailText().getText()));
        assertTrue(main.infoText.getText().toString().endsWith(":1/1"));

        // EPUB set as an index file type in the settings, so left out of the text types: still
        // extracted (issue 9: the dialog was null).
        Activity settings = Host.openSettings(main);
        // Sets the index file type preference to epub through its edit dialog, confirms it and
        // leaves the settings screen before the EPUB row is tapped.
        Host.tapPreference(settings, "txt_indexFileType");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit)).setText("epub");
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settings.onBackPressed();
        tapRow(row("heron-tales.epub", "fn"));
        String book = detailText().getText().toString();
        // The EPUB text starts with its title and author, then the chapter text.
        assertTrue(book, book.startsWith("Title:Heron Tales Author:Ann Herder"));
        assertTrue(book.contains("A heron walks the high pass."));
        // Both the title's capitalised Heron and the paragraph's heron are highlighted, in
        // document order.
        assertEquals(List.of("Heron", "heron"), Host.highlighted(detailText().getText()));

        // A text file named .pdf cannot be parsed, so extraction fails and the app shows an alert
        // whose message starts with the failure prefix.
        write("books/heron-broken.pdf", "not a pdf");
        // Indexes again so that the new file is found by the search.
        Host.indexFolders(main);
        Host.search(main, "heron");
        tapRow(row("heron-broken.pdf", "fn"));
        String error = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(error, error.startsWith("Failed to extract text:"));
    }

    // ---- 41. Photo viewer ----

    @Test
    public void photoViewerOpensAtTappedImagePagesOpensSharesInformsAndDeletes() throws Exception {
        for (String colour : new String[] {"red", "green", "blue"})
            image("pics/heron-" + colour + ".png");
        Host.indexFolders(main);
        Host.search(main, "heron");
        // Maps png to image/png so that the open intent can carry that type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // Registers an activity that accepts ACTION_SEND for images, so the share intent has a
        // target to resolve to.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Share");
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("image/*");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(gallery, share);

        // Tapping an image row opens the viewer at that row (issue 9: only the state restore opened it).
        tapRow(1);
        PhotoViewerDialog viewer = Host.fragment(main, PhotoViewerDialog.class);
        assertTrue(viewer.getDialog().isShowing());
        ViewPager pager = viewer.getDialog().findViewById(R.id.pager_info);
        assertEquals(1, pager.getCurrentItem());
        // Paging the viewer updates the activity's selected position to match.
        pager.setCurrentItem(2);
        idle(500);
        assertEquals(2, main.selectedPosition);
        File shown = TextApp.getResultFile(2, main.fileIndex);

        viewer.getDialog().findViewById(R.id.btn_open).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("image/png", open.getType());
        // The file is passed as a content URI from the app's provider authority, not as a file
        // path; the URI path ends with the file name.
        assertEquals("com.cyverix.provider", open.getData().getAuthority());
        assertTrue(open.getData().getPath().endsWith(shown.getName()));
        viewer.getDialog().findViewById(R.id.btn_share).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(shown.getName()));
        viewer.getDialog().findViewById(R.id.file_info).performClick();
        FileInfoDialog info = Host.fragment(main, FileInfoDialog.class);
        assertTrue(info.getDialog().isShowing());
        assertTrue(((TextView) info.getDialog().findViewById(R.id.file_info1)).getText().toString().contains(shown.getName()));
        info.dismiss();

        // Before the delete, the name index holds exactly one entry for the file's canonical path.
        assertEquals(1, Host.found(MainActivity.app.prefStore.fileIndexDir, "filename", shown.getCanonicalPath()).size());
        // The delete asks for confirmation; after it the file, its index entry and its result are
        // gone, and the pager shrinks to two pages.
        viewer.getDialog().findViewById(R.id.btn_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertFalse(shown.exists());
        assertEquals(0, Host.found(MainActivity.app.prefStore.fileIndexDir, "filename", shown.getCanonicalPath()).size());
        assertEquals(2, main.fileIndex.results.size());
        assertEquals(2, pager.getAdapter().getCount());
    }
}
