package com.cyverix.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyverix.R;

/**
 * The brief user guide. EngListActivity opens it from the help menu, and at start while pref help2
 * is set; showing it once clears help2, so it does not come back at the next start.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.guide_title);
        MainActivity.app.prefStore.prefs.edit().putBoolean("help2", false).commit();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        TextView guide = new TextView(this);
        guide.setText(R.string.guide_text);
        guide.setTextSize(15);
        root.addView(guide);
        Button okButton = new Button(this);
        okButton.setText(R.string.strOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(okButton);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(root);
        setContentView(scroll);
    }
}
