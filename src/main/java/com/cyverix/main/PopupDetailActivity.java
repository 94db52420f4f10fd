/*
 * Hosts the settings fragment when started with fragsel 0 (the default), after taking a snapshot
 * of the standard, stemming and default_analyzer preferences. On Back, if standard or stemming
 * differ from the snapshot, it asks whether to keep the changes. Confirming returns RESULT_OK;
 * declining writes the snapshot back to preferences, EngListActivity's static flags and prefStore,
 * then closes. Any other fragsel shows nothing of its own, and Back closes at once.
 */
package com.cyverix.main;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cyverix.R;
import com.cyverix.tools.SettingsFragment;

public class PopupDetailActivity extends MainActivity {

    private boolean standardAnalyzer;
    private boolean stemmingEnabled;
    private boolean standardChanged;
    private boolean stemmingChanged;
    private String defaultAnalyzer;

    int fragmentSelection = 0;

    @Override
    public void onBackPressed() {
        // standardChanged and stemmingChanged receive the current stored values, read with the
        // same defaults as the snapshot, so a key that is still unset compares equal.
        standardChanged = MainActivity.app.prefStore.prefs.getBoolean(
                "standard", false);
        stemmingChanged = MainActivity.app.prefStore.prefs.getBoolean(
                "stemming", true);
        // default_analyzer is not compared, but it is restored along with the others. Without the
        // settings (fragsel other than 0) there is no snapshot and nothing to ask.
        if (fragmentSelection != 0 || (standardAnalyzer == standardChanged && stemmingEnabled == stemmingChanged))
            finish();
        else {
            TextApp.showConfirmDialog("",
                    TextApp.getAppContext().getResources().
                            getString(R.string.prog36),
                    this, new TextApp.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Intent i = new Intent();
                            // Confirming keeps the new settings and returns RESULT_OK with an
                            // empty intent to the caller.
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        }
                        @Override
                        public void onCancel() {
                            SharedPreferences.Editor editor =
                                    MainActivity.app.prefStore.prefs.edit();
                            // The snapshot is restored in all three places the settings live, so
                            // preferences and the in-memory copies agree again.
                            editor.putString("default_analyzer", defaultAnalyzer);
                            editor.putBoolean("standard", standardAnalyzer);
                            editor.putBoolean("stemming", stemmingEnabled);
                            editor.commit();

                            EngListActivity.standardAnalyzer = standardAnalyzer;
                            EngListActivity.stemmingEnabled = stemmingEnabled;

                            MainActivity.app.prefStore.defaultAnalyzer = defaultAnalyzer;
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // MainActivity.onCreate sets up the shared TextApp and prefStore read below, and skips its
        // launcher part for this subclass.
        super.onCreate(savedInstanceState);

        fragmentSelection = getIntent().getIntExtra("fragsel", 0);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (fragmentSelection == 0) {
            standardAnalyzer = MainActivity.app.prefStore.prefs.getBoolean(
                    "standard", false);
            stemmingEnabled = MainActivity.app.prefStore.prefs.getBoolean(
                    "stemming", true);
            defaultAnalyzer = MainActivity.app.prefStore.prefs.getString(
                    "default_analyzer", "1");

            // The theme and title change only on the settings path; other fragsel values commit an
            // empty transaction.
            setTheme(R.style.settings_theme);
            setTitle(R.string.strSetup);
            transaction.replace(android.R.id.content, new SettingsFragment());
        }
        transaction.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
