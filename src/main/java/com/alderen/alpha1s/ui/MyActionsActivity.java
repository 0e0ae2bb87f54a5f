/*
 * Routes to one list of the user's own actions and closes at once, so it never shows a page of its
 * own. launch puts the type in the intent. onCreate opens ActionsColloActivity for type 2, and
 * PlayActionActivity in normal start for any other type.
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alderen.alpha1s.ui.presenter.ActionController.ActionType;
import com.alderen.alpha1s.ui.presenter.ActionController.StartType;

/**
 * The user's own actions: "type" 1 the downloaded ones, 3 the created ones (both on the robot's
 * action screen), 2 the collected ones. It opens that list and closes.
 */
public class MyActionsActivity extends BaseActivity {

    public static void launch(Activity activity, int type) {
        activity.startActivity(new Intent(activity, MyActionsActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra counts as 1, the downloaded actions.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            startActivity(new Intent(this, ActionsColloActivity.class));
        } else {
            // Only 3 selects My_new. Every other value, including 1 and unknown ones such as 7,
            // selects My_download.
            startActivity(new Intent(this, PlayActionActivity.class).putExtra("Start_Tpye", StartType.nomal_type)
                    .putExtra("action_type", type == 3 ? ActionType.My_new : ActionType.My_download));
        }
        // Finishing right away means back from the opened list skips this screen.
        finish();
    }
}
