/*
 * Reads two extras from the starting intent into two text views and does nothing more; it neither
 * edits nor saves anything.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.baoyz.pg.PG;

/**
 * The action editor, in its plainest form: it shows the action it was opened with ("NewActionInfo")
 * and how it was opened ("StartTypeStr").
 */
public class ActionsEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions_edit);
        setTitleText(getString(R.string.ui_action_edit));
        Parcelable extra = getIntent().getParcelableExtra("NewActionInfo");
        // The extra is used only when it is a PG.Holder; a missing extra or any other Parcelable
        // gives null.
        Object action = extra instanceof PG.Holder ? ((PG.Holder) extra).value : null;
        // A NewActionInfo shows its actionName, any other object shows
        // ActionController.displayName of its toString, and null shows an empty name.
        String name = action instanceof NewActionInfo ? ((NewActionInfo) action).actionName
                : action == null ? "" : ActionController.displayName(action.toString());
        ((TextView) findViewById(R.id.txt_action_name)).setText(name);
        ((TextView) findViewById(R.id.txt_edit_type)).setText(String.valueOf(getIntent().getSerializableExtra("StartTypeStr")));
    }
}
