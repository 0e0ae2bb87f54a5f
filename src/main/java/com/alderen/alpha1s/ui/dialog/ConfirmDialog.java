/*
 * Builds an AlertDialog whose cancel and confirm buttons both report to one ConfirmListener, with
 * false and true. Only the button handlers call the listener, so closing the dialog any other way
 * reports nothing.
 */
package com.alderen.alpha1s.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a cancel and a confirm button.
 */
public class ConfirmDialog extends AlertDialog {

    /**
     * listener must not be null: it is used only inside the button handlers, at the first press.
     */
    protected ConfirmDialog(Context context, String message, String cancelText, String confirmText, final ConfirmListener listener) {
        super(context);
        setMessage(message);
        setButton(BUTTON_NEGATIVE, cancelText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm(false);
            }
        });
        setButton(BUTTON_POSITIVE, confirmText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm(true);
            }
        });
    }

    public static ConfirmDialog create(Context context, String message, String cancelText, String confirmText, ConfirmListener listener) {
        return new ConfirmDialog(context, message, cancelText, confirmText, listener);
    }
}
