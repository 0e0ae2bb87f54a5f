/*
 * Lets a page stop and then restart switching between pages, as a pair of calls around its
 * animation.
 */
package com.alderen.alpha1s.ui.presenter;

/**
 * A page that can lock its page switch while it animates.
 */
public interface TranslucentPageCallback {

    void disablePageSwitch();

    void enablePageSwitch();
}
