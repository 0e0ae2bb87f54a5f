/*
 * Does two things with scrolling and touches. On every scroll change it maps scrollY to an alpha
 * for the bar's background and reports that alpha to a listener. While the page is at the top, a
 * downward drag makes the header taller by half the finger's travel, and on release the header
 * animates back to its height from the start of the pull. The bar and the header are set from
 * outside and may be absent: without a bar nothing fades, and without a header the pull does
 * nothing.
 */
package com.alderen.alpha1s.ui.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose header grows while the top of the page is pulled down, and that turns a title
 * bar from clear to opaque as the header scrolls away under it.
 */
public class TranslucentScrollView extends ScrollView {

    /** Hears the bar's alpha, 0 (clear) to 255 (opaque), each time the page scrolls. */
    public interface TranslucentChangedListener {
        void onTranslucentChanged(int changedAlpha);
    }

    private TranslucentChangedListener translucentChangedListener;
    private View transView;
    private View pullZoomView;
    /**
     * Header height when the current pull began; the release animation returns the header to it.
     */
    private int zoomViewHeight;
    /**
     * Finger y where the current pull began, or -1 while no pull is in progress.
     */
    private float pullStartY = -1;

    public TranslucentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTranslucentChangedListener(TranslucentChangedListener listener) {
        translucentChangedListener = listener;
    }

    public void setTransView(View view) {
        transView = view;
        updateTranslucent(getScrollY());
    }

    public void setPullZoomView(View view) {
        pullZoomView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateTranslucent(t);
    }

    /** The bar is opaque once the header has scrolled up to the bar's lower edge. */
    private void updateTranslucent(int scrollY) {
        if (transView == null) {
            return;
        }
        // How far the page must scroll before the header's bottom meets the bar's bottom; a 600 px
        // header under a 150 px bar gives 450.
        int range = (pullZoomView == null ? 0 : pullZoomView.getHeight()) - transView.getHeight();
        // Alpha grows linearly across range and is clamped to 0..255: with range 450, scrollY 225
        // gives 225 * 255 / 450 = 127. If the header is no taller than the bar, any scroll at all
        // makes the bar opaque.
        int alpha = range <= 0 ? (scrollY > 0 ? 255 : 0) : Math.min(255, Math.max(0, scrollY * 255 / range));
        Drawable background = transView.getBackground();
        if (background != null) {
            background.setAlpha(alpha);
        }
        if (translucentChangedListener != null) {
            translucentChangedListener.onTranslucentChanged(alpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullZoomView != null) {
            int action = ev.getActionMasked();
            // A pull starts only at scrollY 0, and the first MOVE there records the start y and
            // the header's current height.
            if (action == MotionEvent.ACTION_MOVE && getScrollY() == 0) {
                if (pullStartY < 0) {
                    pullStartY = ev.getY();
                    zoomViewHeight = pullZoomView.getHeight();
                }
                // Half the finger's travel, so the header stretches at half speed: a 200 px drag
                // adds 100 px.
                int pulled = (int) ((ev.getY() - pullStartY) / 2);
                if (pulled > 0) {
                    setZoomHeight(zoomViewHeight + pulled);
                    // Consuming the event keeps the ScrollView from scrolling while the header
                    // stretches; an upward or zero move falls through to normal scrolling.
                    return true;
                }
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pullStartY >= 0) {
                pullStartY = -1;
                // Only UP or CANCEL after a pull animates the header back, over 300 ms. pullStartY
                // is reset first so the next pull records a fresh start point.
                ValueAnimator back = ValueAnimator.ofInt(pullZoomView.getHeight(), zoomViewHeight).setDuration(300);
                back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setZoomHeight((Integer) animation.getAnimatedValue());
                    }
                });
                back.start();
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setZoomHeight(int height) {
        pullZoomView.getLayoutParams().height = height;
        pullZoomView.requestLayout();
    }
}
