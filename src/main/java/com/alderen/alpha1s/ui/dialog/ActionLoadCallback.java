package com.alderen.alpha1s.ui.dialog;

/**
 * A screen that shows the app's loading dialogs.
 */
public interface ActionLoadCallback {
}
