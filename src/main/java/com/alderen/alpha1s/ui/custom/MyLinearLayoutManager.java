/*
 * Turns off the list's own vertical scrolling and asks for extra layout space far larger than any
 * screen, so every row stays laid out at once.
 */
package com.alderen.alpha1s.ui.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager for a list inside an outer scroll view: the list never scrolls itself, so it
 * lays out every row at full height and the outer view does the scrolling.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        // With false, vertical drags go to the outer scroll view instead of the list.
        return false;
    }

    /** Room for all rows, whatever height the outer view offers the list, so that none is left out. */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Half the largest int, so this extra space plus the list's own size still fits in an int.
        return Integer.MAX_VALUE / 2;
    }
}
