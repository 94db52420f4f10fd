/*
 * Shows the bundled license page in a WebView; links tapped in it load in the same view, and the
 * Back key steps back through that view's history before it leaves the screen.
 */
package com.cyverix.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyverix.R;

public class AboutActivity extends Activity {

    WebView helpView;

    /**
     * Returning true after loadUrl keeps every tapped link inside helpView rather than passing it
     * to another app.
     */
    WebViewClient linkClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        helpView = (WebView) findViewById(R.id.help_text);
        helpView.setWebViewClient(linkClient);
        helpView.loadUrl("file:///android_asset/license.html");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && helpView.canGoBack()) {
            helpView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
