/*
 * Builds the settings screen from the settings XML in the "prefer_file" preferences, keeps each
 * text field's summary showing its current value, and keeps the default-analyzer list in step with
 * the analyzer checkboxes. enabledAnalyzers holds one {preference key, mode value} pair per
 * checked analyzer; updateEnabledAnalyzers edits it and refreshAnalyzerPreference copies it,
 * sorted, into the list's entries and values, so each edit needs a refresh afterwards. onCreate
 * seeds the list from the checked boxes before the list summary is read. Analyzer changes are also
 * pushed into EngListActivity's static flags and app.prefStore.defaultAnalyzer.
 */
package com.cyverix.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.cyverix.R;
import com.cyverix.main.AboutActivity;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.ResourceConstants;
import com.cyverix.main.TextApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SettingsFragment extends PreferenceFragment{

    /**
     * Each element is {checkbox preference key, searchModes value}, the reverse of the order
     * findAnalyzerEntry returns; index 1 is what gets stored as the default analyzer.
     */
    private ArrayList<String[]> enabledAnalyzers=new ArrayList<>();
    private Activity activity;
    private ListPreference analyzerPreference;
    /**
     * Keys of the plain text preferences whose summary just mirrors the entered text; each must
     * name an EditTextPreference in the settings XML, or the cast in onCreate fails.
     */
    private String[] textPreferenceKeys={"font_eng_list","font_eng_detail","font_eng_list_rowText2","sent_length","result_cnt"};
    private Preference aboutPreference;
    private TextApp app;

    /**
     * Linear scan of searchModes by column 0; if several rows match, the last one wins, and if
     * none matches both slots stay null.
     */
    private String[] findAnalyzerEntry(String analyzerKey){
        String[] analyzer=new String[2];    // 0:entry value 1:preference key
        for(int i=0;i<ResourceConstants.searchModes.length;i++){
            if(ResourceConstants.searchModes[i][0].equals(analyzerKey)){
                analyzer[0]=ResourceConstants.searchModes[i][1];
                analyzer[1]=ResourceConstants.searchModes[i][0];
            }
        }
        return analyzer;
    }

    protected void updateEnabledAnalyzers(String analyzerKey,String operation){ //analyzerKey->prefName operation->add or remove
        String[] analyzer=findAnalyzerEntry(analyzerKey);
        // Swaps the pair to {key, value} so the list shows the key as its label and stores the
        // mode value.
        String[] engAnalyzer={analyzer[1],analyzer[0]};
        // Any operation other than "add" is treated as a removal. Adding does not check for
        // duplicates, so callers add a key only when its box turns checked.
        if(operation.equals("add")){
            enabledAnalyzers.add(engAnalyzer);
        }else{
            for(int i=0;i<enabledAnalyzers.size();i++){
                // Removal matches on the stored mode value, not on the key.
                if(enabledAnalyzers.get(i)[1].equals(analyzer[0])){
                    enabledAnalyzers.remove(i);
                }
            }
        }
    }

    /**
     * Rebuilds the default-analyzer list from enabledAnalyzers; e.g. pairs {"b","2"} and {"a","1"}
     * become entries [a, b] with values [1, 2]. The list's selected value and summary are left
     * untouched.
     */
    protected void refreshAnalyzerPreference(){
        String[] entries=new String[enabledAnalyzers.size()];
        String[] entryValues=new String[enabledAnalyzers.size()];
        // Sorts the shared list in place, so enabledAnalyzers itself stays ordered by mode value
        // afterwards.
        Collections.sort(enabledAnalyzers, new Comparator<String[]>() {
            @Override
            public int compare(String[] e1, String[] e2) {
                return e1[1].compareTo(e2[1]);  //ascending
            }
        });
        int i=0;
        for(String[] analyzer:enabledAnalyzers){
            entries[i]=analyzer[0];
            entryValues[i]=analyzer[1];
            i++;
        }
        analyzerPreference.setEntries(entries);
        analyzerPreference.setEntryValues(entryValues);
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (TextApp)TextApp.getAppContext();

        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // the "prefer_file" store rather than the default one.
        getPreferenceManager().setSharedPreferencesName("prefer_file");
        addPreferencesFromResource (R.xml.settings);

        aboutPreference=getPreferenceScreen().findPreference("about");

        activity  = getActivity();
        // Opening About launches AboutActivity; returning true marks the click as handled.
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
                return true;
            }
        });

        analyzerPreference = (ListPreference)findPreference("default_analyzer");

        Preference.OnPreferenceChangeListener defaultAnalyzerListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference listPreference=(ListPreference)preference;
                CharSequence[] entries = listPreference.getEntries();
                // newValue must be one of the current entry values, and it is the analyzer stored.
                int setIndex=listPreference.findIndexOfValue((String)newValue);
                // The summary shows the chosen entry's label, not the stored value.
                listPreference.setSummary(entries[setIndex]);
                // Mirrors the choice into the in-memory app settings; returning true lets the
                // framework save the new value.
                app.prefStore.defaultAnalyzer=(String)newValue;
                return true;
            }
        };

        Preference.OnPreferenceChangeListener analyzerListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Reads the new checkbox state through its string form: "true" means checked.
                boolean checked = Boolean.valueOf(newValue.toString());
                if (checked) {
                    updateEnabledAnalyzers(preference.getKey(), "add");
                    // Any key other than "standard" is treated as the stemming analyzer when
                    // setting the static flags.
                    if(preference.getKey().equalsIgnoreCase("standard"))
                    {
                        EngListActivity.standardAnalyzer=true;
                    }
                    else
                    {
                        EngListActivity.stemmingEnabled=true;
                    }

                } else {
                    // Unchecking one analyzer forces the other one on, so of these two boxes at
                    // least one stays checked.
                    CheckBoxPreference cbpOppositePreference;
                    if(preference.getKey().equalsIgnoreCase("standard"))
                    {
                        EngListActivity.standardAnalyzer=false;
                        EngListActivity.stemmingEnabled=true;
                        cbpOppositePreference = (CheckBoxPreference) findPreference("stemming");
                    }
                    else
                    {
                        EngListActivity.stemmingEnabled=false;
                        EngListActivity.standardAnalyzer=true;
                        cbpOppositePreference = (CheckBoxPreference) findPreference("standard");
                    }
                    if (!cbpOppositePreference.isChecked()) {
                        cbpOppositePreference.setChecked(true);
                        // The forced box is added before the unchecked one is removed, so the list
                        // still has an entry for setValueIndex(0) below.
                        updateEnabledAnalyzers(cbpOppositePreference.getKey(), "add");
                    }
                    updateEnabledAnalyzers(preference.getKey(), "remove");
                    // Refreshing here, before the default is reset, makes setValueIndex(0) pick
                    // the first entry of the new sorted list rather than the old one.
                    refreshAnalyzerPreference();
                    String[] analyzer = findAnalyzerEntry(preference.getKey());
                    // Only when the removed analyzer was the current default: the list falls back
                    // to its first entry, the in-memory default is reread from app.prefStore.prefs
                    // and the summary shows the new entry.
                    if (app.prefStore.defaultAnalyzer.equals(analyzer[0])) {
                        analyzerPreference.setValueIndex(0);
                        app.prefStore.defaultAnalyzer = app.prefStore.prefs.getString("default_analyzer", "");
                        analyzerPreference.setSummary(analyzerPreference.getEntry());
                    }
                }
                // Runs on both branches; on the add branch it is the only refresh, so a newly
                // checked analyzer shows up in the list at once.
                refreshAnalyzerPreference();
                return true;
            }
        };

        // Shared by every key in textPreferenceKeys; it only updates the summary and accepts every
        // value.
        Preference.OnPreferenceChangeListener textListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                EditTextPreference etp = (EditTextPreference)preference;
                etp.setSummary(newValue.toString());
                return true;
            }
        };

        EditTextPreference[] etps = new EditTextPreference[textPreferenceKeys.length];
        for(int i=0;i<textPreferenceKeys.length;i++){
            etps[i]=(EditTextPreference)findPreference(textPreferenceKeys[i]);
            // Summaries are not filled in on their own, so each field's stored text is copied once
            // here and the listener keeps it current after edits.
            etps[i].setSummary(etps[i].getText());
            etps[i].setOnPreferenceChangeListener(textListener);
        }



        Preference.OnPreferenceChangeListener fileSizeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                EditTextPreference etp = (EditTextPreference)preference;
                // The summary wraps the new size between two string resources, setup331 before and
                // setup332 after.
                etp.setSummary(TextApp.getAppContext().getResources().getString(R.string.setup331)+newValue.toString()+ TextApp.getAppContext().getResources().getString(R.string.setup332));
                return true;
            }
        };

        EditTextPreference etpFileSize=(EditTextPreference)findPreference("file_size");
        // Same format as fileSizeListener, built from the stored text so the summary is right
        // before any edit.
        etpFileSize.setSummary(TextApp.getAppContext().getResources().getString(R.string.setup331)+etpFileSize.getText()+TextApp.getAppContext().getResources().getString(R.string.setup332));
        etpFileSize.setOnPreferenceChangeListener(fileSizeListener);


        Preference.OnPreferenceChangeListener txtExtListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                EditTextPreference etpText = (EditTextPreference)preference;
                // Shows the setup341 label with the new extension text on the next line in
                // brackets.
                etpText.setSummary(TextApp.getAppContext().getResources().getString(R.string.setup341)+"\n["+newValue.toString()+"]");
                return true;
            }
        };

        Preference.OnPreferenceChangeListener indexTypeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                EditTextPreference etpText = (EditTextPreference)preference;
                etpText.setSummary(TextApp.getAppContext().getResources().getString(R.string.setup352)+"\n["+newValue.toString()+"]");
                return true;
            }
        };

        // etpText is reused for both fields; each gets its bracketed summary from its stored text
        // plus its matching listener.
        EditTextPreference etpText = (EditTextPreference)findPreference("txt_ext");
        etpText.setSummary(TextApp.getAppContext().getResources().getString(R.string.setup341)+"\n["+etpText.getText()+"]");
        etpText.setOnPreferenceChangeListener(txtExtListener);
        etpText = (EditTextPreference)findPreference("txt_indexFileType");
        etpText.setSummary(TextApp.getAppContext().getResources().getString(R.string.setup352)+"\n["+etpText.getText()+"]");
        etpText.setOnPreferenceChangeListener(indexTypeListener);






        // Each searchModes column 0 key must name a CheckBoxPreference; checked ones are added to
        // enabledAnalyzers before the list is built.
        Preference[] analyzerPreferences = new Preference[ResourceConstants.searchModes.length];
        for(int i=0;i<ResourceConstants.searchModes.length;i++){
            analyzerPreferences[i]=findPreference(ResourceConstants.searchModes[i][0]);
            if(((CheckBoxPreference)analyzerPreferences[i]).isChecked()){
                updateEnabledAnalyzers(analyzerPreferences[i].getKey(),"add");
            }
            analyzerPreferences[i].setOnPreferenceChangeListener(analyzerListener);
        }
        // Must run before getEntry below, which looks up the stored value's label in the freshly
        // built entries.
        refreshAnalyzerPreference();

        // Only the part of the label before the first "-" is shown, e.g. "abc-def" becomes "abc";
        // a label with no "-" is shown whole.
        String[] analyzerAlias = analyzerPreference.getEntry().toString().split("-");
        analyzerPreference.setSummary(analyzerAlias[0]);
        analyzerPreference.setOnPreferenceChangeListener(defaultAnalyzerListener);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
