/*
 * Measures as ShapedImageView would, then shrinks to a square of the smaller side, so the
 * inherited oval clip becomes a circle.
 */
package com.alderen.alpha1s.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A picture cut to a circle: a square ShapedImageView.
 */
public class RoundImageView extends ShapedImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a measured 120 by 80 px view, both sides become 80.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }
}
