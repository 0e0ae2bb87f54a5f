/*
 * Sends the app's debug messages to Android's log at debug level, under the tag each caller gives.
 */
package com.alderen.alpha1s.utils;

import android.util.Log;

/**
 * The app's debug log.
 */
public class DebugLog {

    public static class Logger {

        public static void log(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
