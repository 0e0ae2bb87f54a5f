/*
 * Opens the action list of one Square category. start uses the category number as one index into
 * both TYPES and TITLES, and puts the chosen library list and its translated title in the intent
 * as "Action_type_key" and "Action_title_key".
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.content.Intent;

import com.alderen.alpha1s.ui.presenter.ActionsPresenter2.ActionLibType;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2.SquareType;

/**
 * The actions of one category of the Square page (a {@link SquareType}), as the online library
 * lists them.
 */
public class ActionsSquareDetailActivity extends ActionsLibActivity {

    /** The library list of each category, in SquareType order. */
    private static final ActionLibType[] TYPES = {ActionLibType.Top_type, ActionLibType.Dance_type, ActionLibType.Base_type,
            ActionLibType.Story_type, ActionLibType.All_type, ActionLibType.Spring_Type};
    /**
     * String resource names of the category titles, in the same order as TYPES. For example,
     * category 1 gives Dance_type and ui_square_dance.
     */
    private static final String[] TITLES = {"ui_square_ishow", "ui_square_dance", "ui_square_sport", "ui_square_story",
            "ui_square_science", "ui_square_childrensong"};

    /** @param category a SquareType ordinal; @param page the page that callers start at, which the list loads first anyway */
    public static void start(Activity activity, int category, int page) {
        Intent intent = new Intent(activity, ActionsSquareDetailActivity.class);
        // A category outside 0 to 5 throws ArrayIndexOutOfBoundsException here, before any screen
        // starts.
        intent.putExtra("Action_type_key", TYPES[category]);
        // The caller must be a BaseActivity, because the title is looked up there by resource
        // name.
        intent.putExtra("Action_title_key", ((BaseActivity) activity).getStringByName(TITLES[category]));
        activity.startActivity(intent);
    }
}
