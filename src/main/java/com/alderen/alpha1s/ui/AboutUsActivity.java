/*
 * Opens a simple screen whose title comes from the string named ui_leftmenu_about and whose body
 * text is the app's name.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alderen.alpha1s.R;

/**
 * About the app: its name.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setTitleText(getStringByName("ui_leftmenu_about"));
        ((TextView) findViewById(R.id.txt_content)).setText(R.string.app_name);
    }
}
