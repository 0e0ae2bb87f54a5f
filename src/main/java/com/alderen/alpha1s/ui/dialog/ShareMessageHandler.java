/*
 * Holds an activity, a message and a ConfirmListener until handle is called. handle then builds a
 * ConfirmDialog with the message and the app's cancel and confirm labels, and shows it. The
 * listener receives the user's choice.
 */
package com.alderen.alpha1s.ui.dialog;

import android.app.Activity;

import com.alderen.alpha1s.R;

/**
 * Handles the shared message that a screen was opened with: it shows the message and asks whether
 * to stay; the answer goes to the listener.
 */
public class ShareMessageHandler {

    private final Activity activity;
    private final String message;
    private final ConfirmListener listener;

    private ShareMessageHandler(Activity activity, String message, ConfirmListener listener) {
        this.activity = activity;
        this.message = message;
        this.listener = listener;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static ShareMessageHandler create(Activity activity, String message, ConfirmListener listener) {
        return new ShareMessageHandler(activity, message, listener);
    }

    public void handle() {
        ConfirmDialog.create(activity, message, activity.getString(R.string.ui_common_cancel),
                activity.getString(R.string.ui_common_confirm), listener).show();
    }
}
