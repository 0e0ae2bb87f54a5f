/*
 * Reuses the online-library row adapter for the Square, with no action list, and with the whole
 * item list swapped by setData.
 */
package com.alderen.alpha1s.adapter;

import android.app.Activity;
import android.content.Context;

import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;

import java.util.List;
import java.util.Map;

/**
 * The Square's action rows, made by ActionsPresenter2.buildActionItems: the same rows as an
 * online-library tab, whose list is replaced as a whole.
 */
public class ActionsAdapter extends ActionsRecyclerAdapter {

    public ActionsAdapter(List<Map<String, Object>> items, Context context, ActionsPresenter2 presenter) {
        // The context must be an Activity, or this cast throws ClassCastException.
        super(null, items, (Activity) context, presenter);
    }

    public void setData(List<Map<String, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
