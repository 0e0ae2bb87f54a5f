/*
 * Measures the first child to the row's exact width and each later child at its natural width with
 * the row's height, then lays them side by side from x = 0, so every child after the first sits
 * past the right edge. Showing them means moving the row's own scrollX, either at once or through
 * an ObjectAnimator; goBack returns it to 0.
 */
package com.alderen.alpha1s.ui.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row whose first child fills its width and whose other children wait to its right, off screen,
 * until the row scrolls them in.
 */
public class ScrollLayout extends ViewGroup {

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The row needs at least one child, because the first child's height sets the row's
        // height.
        View first = getChildAt(0);
        measureChild(first, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = resolveSize(first.getMeasuredHeight(), heightMeasureSpec);
        for (int i = 1; i < getChildCount(); i++) {
            // Later children get an UNSPECIFIED width so they take what they need, and exactly the
            // row's height so they line up with the first child.
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each visible child starts where the previous one ended, and GONE children take
                // no space; with a 360 px row and a 90 px second child, the second spans 360 to
                // 450 and comes fully into view at scrollX 90.
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }

    /** Scrolls the row to x px over durationMs. */
    public void beginScrollX(int x, int durationMs, Animator.AnimatorListener listener) {
        // Jumps at once only when there is neither a duration nor a listener; a listener always
        // gets an animator, even at 0 ms, so it still hears the start and the end.
        if (durationMs == 0 && listener == null) {
            scrollTo(x, 0);
            return;
        }
        // Animates the view's scrollX property from its current value to x, so the scroll begins
        // wherever the row is now.
        ObjectAnimator scroll = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(durationMs);
        if (listener != null) {
            scroll.addListener(listener);
        }
        scroll.start();
    }

    /** Scrolls the row back to its start over durationMs. */
    public void goBack(int durationMs, Animator.AnimatorListener listener) {
        beginScrollX(0, durationMs, listener);
    }
}
