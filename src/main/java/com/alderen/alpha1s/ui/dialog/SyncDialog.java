/*
 * Adds a progress line to ChangeDialog's content, below what it already holds. showMessage sets
 * the message and shows the dialog, after which updateProgress can rewrite the progress text any
 * number of times.
 */
package com.alderen.alpha1s.ui.dialog;

import android.content.Context;
import android.widget.TextView;

/**
 * The progress of sending an action file to the robot.
 */
public class SyncDialog extends ChangeDialog {

    private final TextView progressText;

    private SyncDialog(Context context) {
        super(context);
        progressText = new TextView(context);
        content.addView(progressText);
    }

    public static SyncDialog create(Context context) {
        return new SyncDialog(context);
    }

    /** Shows the dialog with this message. */
    public void showMessage(String message) {
        messageText.setText(message);
        show();
    }

    public void updateProgress(String progress) {
        progressText.setText(progress);
    }
}
