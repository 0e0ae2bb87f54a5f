/*
 * Base for the translucent-bar screens. It gives them the status bar height from the system's
 * "android" dimension resource.
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;

/**
 * Base of the translucent-bar screens.
 */
public class BaseActivity1 extends Activity {

    /**
     * The height of the system status bar in pixels, or 0 when the system names none.
     */
    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system has no such dimension, so the height falls back to
        // 0.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
