/*
 * An empty static close hook; calling it at any time has no effect.
 */
package com.alderen.alpha1s.ui.custom;

/**
 * The floating control pad. No screen of this app shows it, so there is none to close when the
 * app leaves.
 */
public class CommonCtrlView {

    public static void closeCommonCtrlView() {
    }
}
