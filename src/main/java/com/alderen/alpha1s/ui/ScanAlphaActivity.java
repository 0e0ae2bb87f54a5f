/*
 * Shows a scan prompt with two exits: tapping the logo opens ScanActivity, and the ignore button
 * opens MainHomeActivity and closes this page.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alderen.alpha1s.R;

//Throwing the scanning interface, allowing the user to click to jump to the scan page
public class ScanAlphaActivity extends BaseActivity {

    private ImageView logoImage;
    private Button ignoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainHomeActivity is started at once, before this layout is set. This activity is not
        // finished, so it stays on the back stack beneath the home screen.
        Intent intent = new Intent();
        intent.setClass(ScanAlphaActivity.this,MainHomeActivity.class);
        startActivity(intent);
        setContentView(R.layout.activity_scan_alpha);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        logoImage = findViewById(R.id.img_scan_logo_blue);
        ignoreButton = findViewById(R.id.btn_ignore);
    }

    @Override
    protected void initListeners() {
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page is not finished here, so pressing Back in ScanActivity returns to the
                // prompt.
                Intent intent = new Intent();
                intent.setClass(ScanAlphaActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });

        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the logo tap, this path finishes the prompt after opening the home
                // screen.
                Intent intent = new Intent();
                intent.setClass(ScanAlphaActivity.this,MainHomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
