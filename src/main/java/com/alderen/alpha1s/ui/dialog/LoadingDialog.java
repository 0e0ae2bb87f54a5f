package com.alderen.alpha1s.ui.dialog;

import android.content.Context;

import com.alderen.alpha1s.R;

/**
 * "Loading…" while a screen waits for its data.
 */
public class LoadingDialog extends ChangeDialog {

    private LoadingDialog(Context context) {
        super(context);
        messageText.setText(R.string.ui_common_loading);
    }

    public static LoadingDialog create(Context context, ActionLoadCallback callback) {
        return new LoadingDialog(context);
    }
}
