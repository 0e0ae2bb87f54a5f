/*
 * Extends ChangeDialog with a loading message, a hidden tip line and an optional timeout. show
 * posts a timeout runnable on the main looper. If the dialog is still showing when it fires, the
 * dialog is cancelled, which cancels task, and callback and connectCallback are told of the
 * timeout. Any dismissal removes the pending runnable and calls onDialogDismissed, so a dialog
 * closed in time never times out.
 */
package com.alderen.alpha1s.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.bluetooth.connect.callback.ConnectCallback;

import java.util.concurrent.Future;

/**
 * "Loading…" while a screen waits for its data.
 */
public class LoadingDialog extends ChangeDialog {

    /** The request that the dialog waits for; cancelling the dialog cancels it. */
    public Future<?> task;
    /** Told when the timeout elapses, as the callback is. */
    public ConnectCallback connectCallback;
    private final TextView tipText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeoutSeconds;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Skips a runnable that fires after the dialog has already closed some other way.
            if (isShowing()) {
                cancel();
                callback.onLoadingTimeout();
                if (connectCallback != null) {
                    connectCallback.onTimeout();
                }
            }
        }
    };
    private final ActionLoadCallback callback;

    private LoadingDialog(Context context, final ActionLoadCallback callback) {
        super(context);
        this.callback = callback;
        messageText.setText(R.string.ui_common_loading);
        tipText = new TextView(context);
        tipText.setVisibility(View.GONE);
        content.addView(tipText);
        // Not cancelable at first: the back key cannot close it until setCancelableByUser(true).
        setCancelable(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing the runnable here covers every way of closing, so an old timer can
                // never cut short a later show.
                handler.removeCallbacks(timeout);
                callback.onDialogDismissed();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) allows the running task's thread to be interrupted; with no task
                // nothing else is stopped.
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
    }

    /** With enable, the dialog closes by itself after seconds and tells the callback. */
    public void setTimeout(boolean enable, int seconds) {
        // 0 means no timeout: setTimeout(true, 15) closes the dialog 15 s after show, while
        // setTimeout(false, 15) never does. The value takes effect at the next show.
        timeoutSeconds = enable ? seconds : 0;
    }

    @Override
    public void show() {
        super.show();
        // Clears any earlier timer first, so calling show twice does not post two timeouts.
        handler.removeCallbacks(timeout);
        if (timeoutSeconds > 0) {
            // Multiplied as a long, so a large second count cannot overflow the milliseconds.
            handler.postDelayed(timeout, timeoutSeconds * 1000L);
        }
    }

    /** A line under the message, hidden until shown. */
    public void setTipVisible(boolean visible) {
        tipText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }

    /** Whether the back key may cancel the dialog. */
    public void setCancelableByUser(boolean cancelable) {
        setCancelable(cancelable);
    }

    public static LoadingDialog create(Context context, ActionLoadCallback callback) {
        return new LoadingDialog(context, callback);
    }
}
