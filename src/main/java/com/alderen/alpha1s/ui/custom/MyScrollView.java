/*
 * Adds only the two-argument constructor that layout inflation calls, so it behaves exactly like
 * ScrollView.
 */
package com.alderen.alpha1s.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Plain ScrollView, kept as its own type for the layouts that name it.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
