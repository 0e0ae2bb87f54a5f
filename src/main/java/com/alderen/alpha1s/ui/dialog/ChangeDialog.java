/*
 * Builds a plain dialog in code with a vertical column holding one message line. content and
 * messageText are open to subclasses, which add views and replace the text.
 */
package com.alderen.alpha1s.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alderen.alpha1s.R;

/**
 * "Please wait" while the robot's actions are read or changed.
 */
public class ChangeDialog extends Dialog {

    protected final LinearLayout content;
    protected final TextView messageText;

    protected ChangeDialog(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(48, 48, 48, 48);
        messageText = new TextView(context);
        messageText.setText(R.string.ui_action_syncing);
        content.addView(messageText);
        setContentView(content);
        // Touches outside do not close it; the back key still can unless a subclass turns
        // cancelling off.
        setCanceledOnTouchOutside(false);
    }

    public static ChangeDialog create(Context context) {
        return new ChangeDialog(context);
    }
}
