package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.alderen.alpha1s.R;

/**
 * Shows the web page "WEB_URL" under the title "WEB_TITLE".
 */
public class WebContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        setTitleText(getIntent().getStringExtra("WEB_TITLE"));
        ((WebView) findViewById(R.id.web_content)).loadUrl(getIntent().getStringExtra("WEB_URL"));
    }
}
