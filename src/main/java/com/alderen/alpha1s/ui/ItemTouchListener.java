/*
 * Sorts a touch on an action row by comparing where it went down with where it came up. A move
 * that is mostly horizontal and longer than the touch slop is a swipe left or right on the row. A
 * move within the slop both ways is a tap on the row's item.
 */
package com.alderen.alpha1s.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Map;

/**
 * Tells an action row's horizontal swipes and taps to its {@link ActionCallback}.
 */
public class ItemTouchListener implements View.OnTouchListener {

    private final View row;
    private final ActionCallback callback;
    private final Map<String, Object> item;
    private float downX;
    private float downY;

    public ItemTouchListener(View row, ActionCallback callback, Map<String, Object> item) {
        this.row = row;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the down and up points matter; the moves between them are ignored.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            // With a slop of 16, lifting at dx -40, dy 10 is a left swipe, and dx 10, dy 5 is a
            // tap. Lifting at dx 10, dy 30 is neither, and the callback hears nothing.
            if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                if (dx < 0) {
                    callback.onScrollLeft(row);
                } else {
                    callback.onScrollRight(row);
                }
            } else if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
                callback.onActionClick(item);
            }
        }
        // Returning true claims every event of the gesture, so the up arrives here and the row's
        // own touch handling does not run.
        return true;
    }
}
