package com.alderen.alpha1s.ui.dialog;

/**
 * A screen that shows the app's loading dialogs, and hears how they end.
 */
public interface ActionLoadCallback {

    /** The loading dialog went away. */
    default void onDialogDismissed() {
    }

    /** The loading dialog waited past its timeout and closed. */
    default void onLoadingTimeout() {
    }

    /** The data that the screen loads has changed. */
    default void onDataUpdated() {
    }

    /** The screen is asked to load its data again. */
    default void refreshData() {
    }
}
