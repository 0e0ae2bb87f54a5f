/*
 * Callbacks for the connected robot's light, charging, battery, volume and connection. A listener
 * must implement all of them except the picture callback, which has an empty default for listeners
 * that never ask for it.
 */
package com.alderen.alpha1s.ui.presenter;

import android.graphics.Bitmap;

/**
 * Hears the connected robot's state from {@link ActionsPresenter}, on the main thread.
 */
public interface RobotStateListener {

    void noteLightOn();

    void noteLightOff();

    void noteCharging();

    /** @param battery 0 to 100 */
    void updateBattery(int battery);

    /** The robot is no longer connected. */
    void noteDiscoonected();

    void onNoteVol(int volume);

    void onNoteVolState(boolean isSounds);

    /** The signed-in user's picture, when it was asked for. */
    default void onReadHeadImgFinish(boolean success, Bitmap picture) {
    }
}
