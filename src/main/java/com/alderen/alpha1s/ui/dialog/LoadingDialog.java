package com.alderen.alpha1s.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.alderen.alpha1s.R;

import java.util.concurrent.Future;

/**
 * "Loading…" while a screen waits for its data.
 */
public class LoadingDialog extends ChangeDialog {

    /** The request that the dialog waits for; cancelling the dialog cancels it. */
    public Future<?> task;

    private LoadingDialog(Context context) {
        super(context);
        messageText.setText(R.string.ui_common_loading);
        setCancelable(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
    }

    /** Whether the back key may cancel the dialog. */
    public void setCancelableByUser(boolean cancelable) {
        setCancelable(cancelable);
    }

    public static LoadingDialog create(Context context, ActionLoadCallback callback) {
        return new LoadingDialog(context);
    }
}
