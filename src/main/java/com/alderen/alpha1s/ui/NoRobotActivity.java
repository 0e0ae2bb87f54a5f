/*
 * Shown when no robot is connected. Tapping the scan image opens RobotConnectedActivity and
 * finishes this screen. The help button opens WebContentActivity with the scan_robot_gest URL,
 * whose parameters are built from the device's country code. launch starts it from any activity.
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.net.http.request.RequestParams;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;

public class NoRobotActivity extends BaseActivity implements ActionLoadCallback {
    private ImageView scanImage;
    private Button helpButton;

    public static void launch(Activity context){
        Intent intent = new Intent();
        intent.setClass(context, NoRobotActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_no_robot_connect);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        scanImage = (ImageView) findViewById(R.id.img_scan);
        helpButton = (Button) findViewById(R.id.btn_help);

        setTitleText(getStringByName("ui_home_connect_robot"));
    }

    @Override
    protected void initListeners() {
        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NoRobotActivity.this, RobotConnectedActivity.class);
                startActivity(intent);
                // Finishing here means returning from the connect screen does not come back to
                // this one.
                finish();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locale's country code is the only value passed to getParams, and its result
                // is appended to the base URL.
                String lang = getResources().getConfiguration().locale.getCountry();
                String url = RequestParams.getUrl(RequestParams.ApiPath.scan_robot_gest);
                url = url + RequestParams.getParams(new String[]{lang}, RequestParams.ApiPath.scan_robot_gest);
                Intent intent = new Intent();
                intent.putExtra("WEB_TITLE", "");
                intent.putExtra("WEB_URL", url);
                intent.setClass(NoRobotActivity.this, WebContentActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDialogDismissed() {

    }
}
