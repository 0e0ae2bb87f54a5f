/*
 * Wraps ConfirmDialog with fixed delete-confirmation texts and forwards its events to an
 * ActionSelectListener. Either button reports the answer together with the action object passed to
 * create. Showing calls onReady and cancelling calls onDialogCancel. The constructor is private,
 * so create is the only way to build one.
 */
package com.alderen.alpha1s.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.alderen.alpha1s.R;

/**
 * Asks before an action is deleted.
 */
public class ActionListListener extends ConfirmDialog {

    public interface ActionSelectListener {

        void onConfirmed(boolean did, Object info);

        /** The dialog shows. */
        default void onReady() {
        }

        /** The dialog was dismissed without an answer. */
        default void onDialogCancel() {
        }
    }

    private ActionListListener(Context context, ConfirmListener listener) {
        super(context, context.getString(R.string.ui_action_delete_confirm), context.getString(R.string.ui_common_cancel),
                context.getString(R.string.ui_common_confirm), listener);
    }

    public static ActionListListener create(Context context, final ActionSelectListener listener, final Object action) {
        ActionListListener dialog = new ActionListListener(context, new ConfirmListener() {
            @Override
            public void onConfirm(boolean confirmed) {
                listener.onConfirmed(confirmed, action);
            }
        });
        dialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                listener.onReady();
            }
        });
        // A cancel, such as by the back key, reaches only onDialogCancel, while a button press
        // reaches only onConfirmed.
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onDialogCancel();
            }
        });
        return dialog;
    }
}
