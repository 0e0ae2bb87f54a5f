/*
 * Two static helpers that hold no state. One logs activity results that no screen takes; the other
 * shows a cancel-or-confirm dialog and forwards only the confirm. The caller passes the Activity
 * that hosts the dialog.
 */
package com.alderen.alpha1s.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alderen.alpha1s.R;

/**
 * Takes the activity results that no screen handles itself (they are logged), and asks the user to
 * confirm a step that needs a robot when none is connected.
 */
public class ActivityResultHandler {

    /** Hears that the user confirmed. */
    public interface ConfirmCallback {
        void onConfirm();
    }

    public static void handleResult(int requestCode, int resultCode, Intent intent) {
        // The intent goes into the message through string concatenation, so a null intent logs as
        // "null".
        DebugLog.Logger.log("ActivityResult", requestCode + "/" + resultCode + ": " + intent);
    }

    /** Asks whether to go on without a robot; a confirmation calls callback. */
    public static void showConfirm(Activity activity, final ConfirmCallback callback) {
        // Cancel has no listener, so it only closes the dialog and callback is never called.
        new AlertDialog.Builder(activity).setMessage(R.string.ui_action_create_without_robot)
                .setNegativeButton(R.string.ui_common_cancel, null)
                .setPositiveButton(R.string.ui_common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                }).show();
    }
}
