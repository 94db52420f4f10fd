package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.receiver.BillingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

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
        // A new process: the statics start as the class declares them.
        MainActivity.app = app;
        MainActivity.billingHelper = null;
        MainActivity.setupDone = false;
        MainActivity.inventoryLoaded = false;
    }

    @After
    public void tearDown() {
        BillingHelper.setTestPurchase(null);
    }

    /** Taps the row of a preference in the settings list, as a user does. */
    private static void tapPreference(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Preference && key.equals(((Preference) row).getKey())) {
                list.performItemClick(null, i, rows.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no preference " + key);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Activity openSettings(EngListActivity main) {
        shadowOf(main).clickMenuItem(com.cyverix.R.id.optSetting);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(PopupDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Activity settings = Robolectric.buildActivity(PopupDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    // Job 42 and slip G28: the settings screen asks to keep a changed search mode; the default
    // mode chosen in the list is stored as the analyzer's value, which the mode label shows.
    @Test
    public void settingsKeepChangesAndDefaultMode() {
        EngListActivity main = Host.startMain();
        TextView modeLabel = main.getActionBar().getCustomView().findViewById(com.cyverix.R.id.msg);
        assertEquals("STD", modeLabel.getText().toString());

        // Unticking standard forces stemming on; "No" puts the old settings back.
        Activity settings = openSettings(main);
        tapPreference(settings, "standard");
        assertTrue(app.prefStore.prefs.getBoolean("stemming", false));
        settings.onBackPressed();
        assertEquals(settings.getString(com.cyverix.R.string.prog36),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settings.isFinishing());
        assertTrue(app.prefStore.prefs.getBoolean("standard", false));
        assertFalse(app.prefStore.prefs.getBoolean("stemming", true));

        // Stemming alone, chosen as the default mode; "OK" keeps it and returns RESULT_OK.
        settings = openSettings(main);
        tapPreference(settings, "standard");
        tapPreference(settings, "default_analyzer");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        settings.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("STEM", modeLabel.getText().toString());
    }
}
