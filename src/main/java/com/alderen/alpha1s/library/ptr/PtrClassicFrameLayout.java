/*
 * Adds a 48dp text header to the pull frame and rewrites its text after every touch event the
 * frame sees, once the base class has moved the header. refreshComplete shows the done text only
 * when a refresh was actually running.
 */
package com.alderen.alpha1s.library.ptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * {@link PtrFrameLayout} with a plain text header that tells the user what a pull will do.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private static final String PULL = "Pull down to refresh";
    private static final String RELEASE = "Release to refresh";
    private static final String REFRESHING = "Refreshing\u2026";
    private static final String REFRESHED = "Refreshed";

    private final TextView header;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.GRAY);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        header.setText(PULL);
        // At density 2.0 this is 96 px, which is also the pull distance the base class needs
        // before a release starts a refresh.
        int height = Math.round(48 * getResources().getDisplayMetrics().density);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setHeaderView(header);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super runs first, so the text reflects where the header is after this event.
        boolean intercepted = super.onInterceptTouchEvent(ev);
        updateText(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        updateText(ev);
        return handled;
    }

    @Override
    public void refreshComplete() {
        // Read before super, since super clears the refreshing flag.
        boolean wasRefreshing = isRefreshing();
        super.refreshComplete();
        if (wasRefreshing) {
            header.setText(REFRESHED);
        }
    }

    /** The header's bottom edge is the current pull distance. */
    private void updateText(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (isRefreshing()) {
            header.setText(REFRESHING);
        } else if (action == MotionEvent.ACTION_MOVE && header.getBottom() > 0) {
            // The pull counts as past once the header's bottom reaches its full height, the same
            // threshold release uses: with a 96 px header, a 100 px pull shows the release text.
            boolean past = header.getHeight() > 0 && header.getBottom() >= header.getHeight();
            header.setText(past ? RELEASE : PULL);
        } else if (action == MotionEvent.ACTION_DOWN && header.getBottom() <= 0) {
            header.setText(PULL);
        }
    }
}
