package com.alderen.alpha1s.business;

import android.content.Context;

import com.alderen.alpha1s.data.model.ActionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions whose download to the phone is still running.
 */
public class ActionRepository {

    private static ActionRepository instance;
    private final List<ActionInfo> actions = new ArrayList<>();

    public static synchronized ActionRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ActionRepository();
        }
        return instance;
    }

    public List<ActionInfo> getActions() {
        return actions;
    }
}
