package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.dialog.PremiumDialog;
import app.receiver.BillingHelper;

import com.google.android.gms.ads.AdView;
import com.pollfish.classes.SurveyInfo;

import org.apache.commons.io.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Settings and help, and the premium jobs: each runs from the menu or the control a user taps,
 * for a free user (the billing stand-in answers unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPremiumJobsTest {
    private TextApp app;

    @Before
    public void setUp() {
        app = Host.setUp();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Job 42 and slip G28: the settings screen asks to keep a changed search mode; the default
    // mode chosen in the list is stored as the analyzer's value, which the mode label shows.
    @Test
    public void settingsKeepChangesAndDefaultMode() {
        EngListActivity main = Host.startMain();
        TextView modeLabel = main.getActionBar().getCustomView().findViewById(com.cyverix.R.id.msg);
        assertEquals("STD", modeLabel.getText().toString());

        // Unticking standard forces stemming on; "No" puts the old settings back.
        Activity settings = Host.openSettings(main);
        Host.tapPreference(settings, "standard");
        assertTrue(app.prefStore.prefs.getBoolean("stemming", false));
        settings.onBackPressed();
        assertEquals(settings.getString(com.cyverix.R.string.prog36),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settings.isFinishing());
        assertTrue(app.prefStore.prefs.getBoolean("standard", false));
        assertFalse(app.prefStore.prefs.getBoolean("stemming", true));

        // Stemming alone, chosen as the default mode; "OK" keeps it and returns RESULT_OK.
        settings = Host.openSettings(main);
        Host.tapPreference(settings, "standard");
        Host.tapPreference(settings, "default_analyzer");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        settings.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        Host.settle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("STEM", modeLabel.getText().toString());
    }

    // Issue 18: the settings screen started with another page than the settings (fragsel 1) shows
    // none, so Back closes it and leaves the search mode as it was.
    @Test
    public void settingsScreenWithoutSettingsClosesOnBackAndKeepsThem() {
        EngListActivity main = Host.startMain();
        Intent intent = new Intent(main, PopupDetailActivity.class).putExtra("fragsel", 1);
        Activity screen = Robolectric.buildActivity(PopupDetailActivity.class, intent).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(app.prefStore.prefs.getBoolean("standard", false));
    }

    // Job 43: "About" in the settings opens the licence page; a link stays inside, Back returns.
    @Test
    public void aboutShowsLicencePage() throws Exception {
        EngListActivity main = Host.startMain();
        Activity settings = Host.openSettings(main);
        Host.tapPreference(settings, "about");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        WebView page = about.findViewById(com.cyverix.R.id.help_text);
        assertEquals("file:///android_asset/license.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(IOUtils.toString(about.getAssets().open("license.html"), "UTF-8").contains("License"));

        String link = "file:///android_asset/helpquery.html";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).setCanGoBack(true);
        assertTrue(about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(about.isFinishing());
    }

    // Job 44: the brief guide at the first start only, the help menu (query help and guide), the
    // paging help, and the tip in the message line moving on at the next start.
    @Test
    public void helpGuideTipsAndDialogs() {
        EngListActivity main = Host.startMain();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), guide.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, guide).setup().get();
        assertTrue(Host.texts(splash).contains(splash.getString(com.cyverix.R.string.guide_text)));

        shadowOf(main).clickMenuItem(com.cyverix.R.id.optHelp);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        WebView query = ShadowDialog.getLatestDialog().findViewById(com.cyverix.R.id.help_text);
        assertEquals("file:///android_asset/helpquery.html", shadowOf(query).getLastLoadedUrl());
        shadowOf(main).clickMenuItem(com.cyverix.R.id.optHelp);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.pagerFragment.pagingButton.performClick();
        AlertDialog paging = ShadowAlertDialog.getLatestAlertDialog();
        TextView pagingHelp = (TextView) ((ViewGroup) shadowOf(paging).getView()).getChildAt(0);
        assertTrue(pagingHelp.getText().toString().contains("page mode"));
        paging.findViewById(com.cyverix.R.id.btn_ok2).performClick();
        assertFalse(paging.isShowing());

        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        EngListActivity again = Host.startMain();
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(started.getComponent()).contains("SplashActivity"));
        assertEquals(again.getString(com.cyverix.R.string.help04), again.messageView.getText().toString());
    }

    // Job 45: a file that fails to index offers an error report; OK sends it to an e-mail app.
    // Slip: the error list naming the file is shown once (app.indexing.IndexTask).
    @Test
    public void failedFileOffersErrorReportByEmail() throws Exception {
        File broken = new File(app.getExternalFilesDir("docsearch_demo"), "broken.docx");
        Files.write(broken.toPath(), "not a zip".getBytes());
        EngListActivity main = Host.startMain();
        List<AlertDialog> errorLists = Host.dialogs("Error list:");
        assertEquals(1, errorLists.size());
        assertTrue(shadowOf(errorLists.get(0)).getMessage().toString().contains("broken.docx"));
        AlertDialog report = Host.dialogs("Submit a bug report by email").get(0);
        // The dialog lives on the index worker's thread, which runs its button.
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("bugreports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(broken.getPath()));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    // Job 46: billing is set up at start and a free user stays free; the purchase screen ends
    // unpaid; only the purchase the store reports (the test's own stand-in call) is recognised.
    @Test
    public void billingSetupPurchaseScreenAndRecognition() {
        EngListActivity main = Host.startMain();
        assertTrue(MainActivity.billingHelper != null);
        assertFalse(MainActivity.setupDone || MainActivity.inventoryLoaded);
        assertEquals("", main.premiumText.getText().toString());

        shadowOf(main).clickMenuItem(com.cyverix.R.id.optPurchase);
        PurchaseActivity screen = follow(main, PurchaseActivity.class);
        Host.withText(screen, screen.getString(com.cyverix.R.string.purchase_buy)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Purchase not completed"));
        assertFalse(MainActivity.setupDone || MainActivity.inventoryLoaded);
        assertEquals("", main.premiumText.getText().toString());

        BillingHelper.setTestPurchase("bas_version");
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        ShadowLooper.idleMainLooper();
        assertEquals("PREM", main.premiumText.getText().toString());
        assertTrue(MainActivity.setupDone && MainActivity.inventoryLoaded);
        assertEquals(View.GONE, main.findViewById(com.cyverix.R.id.eng_ad).getVisibility());
        Menu menu = shadowOf(main).getOptionsMenu();
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(com.cyverix.R.id.optSurvey).isVisible());
    }

    // Job 47: a free new user asking for sort and filter gets the premium prompt; its rewarded
    // video never loads, so no trial starts, and a trial that has run out unlocks nothing.
    @Test
    public void premiumPromptHoldsFreeUserAndVideoNeverLoads() {
        EngListActivity main = Host.startMain();
        shadowOf(main).clickMenuItem(com.cyverix.R.id.optSortFilter);
        ShadowLooper.idleMainLooper();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(com.cyverix.R.string.prog3131),
                ((TextView) prompt.findViewById(com.cyverix.R.id.hint_purchase)).getText().toString());

        prompt.findViewById(com.cyverix.R.id.btn_run_watch_video).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prompt.isShowing());
        assertFalse(app.prefStore.prefs.contains("limited_time"));
        assertFalse(MainActivity.setupDone);

        // A trial that ended a minute ago (no trial can start here, and time can't be driven).
        app.prefStore.prefs.edit().putLong("limited_time", System.currentTimeMillis() - 60000).commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertFalse(MainActivity.setupDone);
        assertEquals("", main.premiumText.getText().toString());

        prompt.findViewById(com.cyverix.R.id.btn_run_purchase).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        follow(main, PurchaseActivity.class);
    }

    // Job 47: the ad SDK reports a video as opened, which closes the prompt, before it rewards;
    // the reward still stores the trial time and shows its message.
    @Test
    public void rewardAfterOpenedVideoStoresTrialAndShowsMessage() {
        EngListActivity main = Host.startMain();
        shadowOf(main).clickMenuItem(com.cyverix.R.id.optSortFilter);
        ShadowLooper.idleMainLooper();
        PremiumDialog prompt = Host.fragment(main, PremiumDialog.class);
        prompt.onRewardedVideoAdOpened();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isAdded());

        prompt.onRewarded(() -> 1);
        assertTrue(app.prefStore.prefs.getLong("limited_time", 0) > System.currentTimeMillis() + 39 * 60000);
        assertEquals(main.getString(com.cyverix.R.string.appmsg70) + " 40 minutes" + main.getString(com.cyverix.R.string.appmsg72),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // Job 48: a free user sees the banner below the results.
    @Test
    public void freeUserSeesBanner() {
        EngListActivity main = Host.startMain();
        ViewGroup banner = main.findViewById(com.cyverix.R.id.eng_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(Host.texts(main).contains("Ad"));
    }

    // Job 49: the survey screen from the menu (claim finds no reward, the help before a survey,
    // the notify box), and the notification of a new survey that opens it.
    @Test
    public void surveyScreenAndNotification() {
        EngListActivity main = Host.startMain();
        Menu menu = shadowOf(main).getOptionsMenu();
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(com.cyverix.R.id.optSurvey).isVisible());
        shadowOf(main).clickMenuItem(com.cyverix.R.id.optSurvey);
        MainSurveyActivity survey = follow(main, MainSurveyActivity.class);

        survey.findViewById(com.cyverix.R.id.btn_claim).performClick();
        Host.settle();
        assertEquals("No survey reward was found.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", ((TextView) survey.findViewById(com.cyverix.R.id.time_left)).getText().toString());
        assertFalse(MainActivity.setupDone);

        survey.findViewById(com.cyverix.R.id.btn_survey).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.findViewById(com.cyverix.R.id.text_survey_help).isShown());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        ((CheckBox) survey.findViewById(com.cyverix.R.id.chk_notify)).performClick();
        assertTrue(app.prefStore.prefs.getBoolean("chk_notify", false));
        main.onPollfishSurveyReceived(new SurveyInfo(5));
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("A new survey is available now", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainSurveyActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // Job 49: the survey screen's countdown of a rewarded trial stops when the screen is closed.
    @Test
    public void surveyCountdownStopsWithItsScreen() {
        EngListActivity main = Host.startMain();
        shadowOf(main).clickMenuItem(com.cyverix.R.id.optSortFilter);
        ShadowLooper.idleMainLooper();
        PremiumDialog prompt = Host.fragment(main, PremiumDialog.class);
        prompt.onRewardedVideoAdOpened();
        prompt.onRewarded(() -> 1);
        shadowOf(main).clickMenuItem(com.cyverix.R.id.optSurvey);
        ActivityController<MainSurveyActivity> survey = Robolectric.buildActivity(MainSurveyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TextView left = survey.get().findViewById(com.cyverix.R.id.time_left);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(left.getText().toString(), left.getText().toString().startsWith("39 minutes"));
        survey.pause().stop().destroy();
        String closed = left.getText().toString();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(closed, left.getText().toString());
    }

    // Job 50: the menu's install dialog links to the paid edition in the store; from the 21st
    // start the rating prompt asks once and "Rate 5 stars" opens the app's page and stops it.
    @Test
    public void installPlusDialogAndRatingPrompt() {
        // Twenty earlier starts, as the start count records them (not run here, to keep the test short).
        app.getSharedPreferences("prefer_file", Context.MODE_PRIVATE).edit().putInt("rating", 20).commit();
        EngListActivity main = Host.startMain();
        AlertDialog rate = Host.dialogs("If you like this app").get(0);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1000, app.prefStore.prefs.getInt("rating", 0));
        assertEquals("market://details?id=com.cyverix", shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(com.cyverix.R.id.optInstallPlus);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(com.cyverix.R.id.install_app).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cyverix.pro", store.getDataString());
    }
}
