/*
 * Allows a pull only when content exists and cannot scroll further up; subclasses still supply
 * onRefreshBegin.
 */
package com.alderen.alpha1s.library.ptr;

import android.view.View;

/**
 * {@link PtrHandler} that lets the frame be pulled whenever its content is scrolled to the top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when content cannot scroll up any further. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // frame and header are not consulted.
        return content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
