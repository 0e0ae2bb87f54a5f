package com.alderen.alpha1s.utils;

import android.content.Intent;

/**
 * Takes the activity results that no screen handles itself: they are logged.
 */
public class ActivityResultHandler {

    public static void handleResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.Logger.log("ActivityResult", requestCode + "/" + resultCode + ": " + intent);
    }
}
