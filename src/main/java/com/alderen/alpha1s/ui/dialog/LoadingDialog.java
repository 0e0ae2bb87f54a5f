package com.alderen.alpha1s.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.alderen.alpha1s.R;

import java.util.concurrent.Future;

/**
 * "Loading…" while a screen waits for its data.
 */
public class LoadingDialog extends ChangeDialog {

    /** The request that the dialog waits for. */
    public Future<?> data;
    private boolean loading;

    private LoadingDialog(Context context) {
        super(context);
        messageText.setText(R.string.ui_common_loading);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loading && data != null) {
                    data.cancel(true);
                }
            }
        });
    }

    /** While loading, a dialog cancelled by the user also cancels its request. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public static LoadingDialog create(Context context, ActionLoadCallback callback) {
        return new LoadingDialog(context);
    }
}
