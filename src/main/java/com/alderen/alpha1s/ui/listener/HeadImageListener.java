/*
 * Callbacks for the result of loading the user's head picture, and for sign-in and sign-out.
 */
package com.alderen.alpha1s.ui.listener;

import android.graphics.Bitmap;

/**
 * Hears the signed-in user's picture and sign-in changes, on the main thread.
 */
public interface HeadImageListener {

    void onReadHeadImgFinish(boolean success, Bitmap picture);

    void onLoginChanged();

    void onLogoutChanged();
}
