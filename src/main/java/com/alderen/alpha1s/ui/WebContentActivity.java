/*
 * Loads the page named by the WEB_URL extra into a WebView, under the WEB_TITLE extra as the
 * title. start and SchemeDialog both set these two extras.
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alderen.alpha1s.R;

/**
 * Shows the web page "WEB_URL" under the title "WEB_TITLE".
 */
public class WebContentActivity extends BaseActivity {

    /** @param fromBanner true when a banner of the Square page opens the page */
    public static void start(Activity activity, String url, String title, boolean fromBanner) {
        // Only the url and title go into the intent.
        activity.startActivity(new Intent(activity, WebContentActivity.class).putExtra("WEB_URL", url).putExtra("WEB_TITLE", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        // A missing title leaves the title bar empty.
        setTitleText(getIntent().getStringExtra("WEB_TITLE"));
        ((WebView) findViewById(R.id.web_content)).loadUrl(getIntent().getStringExtra("WEB_URL"));
    }
}
