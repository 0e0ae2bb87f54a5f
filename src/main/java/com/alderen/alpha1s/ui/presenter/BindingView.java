/*
 * Callbacks through which BindingPresenter reports the picture load and the bind outcome; none has
 * a default, so a view implements all three.
 */
package com.alderen.alpha1s.ui.presenter;

import android.graphics.Bitmap;

/**
 * The binding screens, as {@link BindingPresenter} reports to them on the main thread.
 */
public interface BindingView {

    /**
     * BindingPresenter only ever passes true here.
     */
    void onReadHeadImgFinish(boolean isResult, Bitmap bitmap);

    /** The serial number does not have its nine characters. */
    void onNumsIncomplete();

    /** @param result 0 bound, 2001 unknown serial, 2002 already bound */
    void onBindResult(int result);
}
