/*
 * A RobotConnectedActivity that is always started for a result and always closes after a
 * connection.
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finds the robots nearby and connects the one tapped; then closes with RESULT_OK, however it was started.
 */
public class ScanActivity extends RobotConnectedActivity {

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is read when a robot is tapped, so setting it here overrides whatever the
        // caller sent.
        getIntent().putExtra("FINISH_ON_CONNECT", true);
        super.onCreate(savedInstanceState);
    }
}
