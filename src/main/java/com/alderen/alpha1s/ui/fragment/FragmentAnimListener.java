/*
 * Callbacks through which a page asks its host to switch pages, or to hold switching while an
 * animation runs.
 */
package com.alderen.alpha1s.ui.fragment;

/**
 * The home screen that switches between its robot page and its scan page, as the pages ask.
 */
public interface FragmentAnimListener {

    /** Shows the other page. */
    void toggleScanPage();

    /** A page's animation runs: no switch until it ends. */
    void disablePageSwitch();

    void enablePageSwitch();
}
