package com.alderen.alpha1s.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.alderen.alpha1s.R;

/**
 * About the app: its name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setTitleText(getStringByName("ui_about_us"));
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        ((TextView) findViewById(R.id.txt_content)).setText(getString(R.string.app_name) + "\n"
                + getString(R.string.ui_about_version, version));
    }
}
