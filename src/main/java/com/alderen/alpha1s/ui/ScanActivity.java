package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Finds the robots nearby and connects the one tapped; then closes with RESULT_OK.
 */
public class ScanActivity extends RobotConnectedActivity {

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class).putExtra("FINISH_ON_CONNECT", true), requestCode);
    }
}
