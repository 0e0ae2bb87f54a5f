/*
 * Builds a rename dialog in code around one single-line text field filled in with the action's
 * current name. Both buttons report through one shared handler. The constructor is private, so
 * create is the only way to build one.
 */
package com.alderen.alpha1s.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.ui.presenter.ActionController;

/**
 * Asks for an action's new name.
 */
public class CycleListener extends AlertDialog {

    public interface CycleSelectListener {

        void onConfirmed(boolean did, String newName, Object info);

        /** The button that was pressed, one of DialogInterface's BUTTON_ values. */
        default void onItemIndex(int index) {
        }
    }

    private CycleListener(Context context) {
        super(context);
    }

    public static CycleListener create(Context context, final CycleSelectListener listener, final Object action, ActionController.ActionType type) {
        final CycleListener dialog = new CycleListener(context);
        final EditText nameEdit = new EditText(context);
        nameEdit.setSingleLine();
        // The prefill depends on the type of action: an ActionInfo or NewActionInfo gives its
        // actionName. Anything else becomes text, shown as it is for Custom_type and through
        // ActionController.displayName for every other type.
        if (action instanceof ActionInfo) {
            nameEdit.setText(((ActionInfo) action).actionName);
        } else if (action instanceof NewActionInfo) {
            nameEdit.setText(((NewActionInfo) action).actionName);
        } else {
            nameEdit.setText(type == ActionController.ActionType.Custom_type ? String.valueOf(action) : ActionController.displayName(String.valueOf(action)));
        }
        dialog.setTitle(R.string.ui_action_rename);
        dialog.setView(nameEdit);
        OnClickListener answer = new OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // onItemIndex hears the raw button constant first. onConfirmed then gets true only
                // for BUTTON_POSITIVE, with the trimmed field text, so a name of only spaces
                // arrives empty, and the action object unchanged.
                listener.onItemIndex(which);
                listener.onConfirmed(which == BUTTON_POSITIVE, nameEdit.getText().toString().trim(), action);
            }
        };
        dialog.setButton(BUTTON_NEGATIVE, context.getString(R.string.ui_common_cancel), answer);
        dialog.setButton(BUTTON_POSITIVE, context.getString(R.string.ui_common_confirm), answer);
        return dialog;
    }
}
