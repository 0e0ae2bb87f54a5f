/*
 * Three row events: the sideways swipes carry the row's view, and a tap carries the row's data
 * map.
 */
package com.alderen.alpha1s.ui;

import android.view.View;

import java.util.Map;

/**
 * Gestures on an action row, from {@link ItemTouchListener}.
 */
public interface ActionCallback {

    void onScrollLeft(View row);

    void onScrollRight(View row);

    void onActionClick(Map<String, Object> item);
}
