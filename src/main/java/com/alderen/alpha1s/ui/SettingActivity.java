/*
 * The settings page: the shared simple layout under the ui_leftmenu_settings title.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;

import com.alderen.alpha1s.R;

/**
 * The app's settings page.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setTitleText(getStringByName("ui_leftmenu_settings"));
    }
}
