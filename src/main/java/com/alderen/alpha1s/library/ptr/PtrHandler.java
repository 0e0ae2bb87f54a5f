package com.alderen.alpha1s.library.ptr;

import android.view.View;

/**
 * Decides when a {@link PtrFrameLayout} may be pulled and does the refresh it starts.
 */
public interface PtrHandler {

    /** Whether a pull down may start now, usually when content is scrolled to its top. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** Called when a pull is released past the header; finish with frame.refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
