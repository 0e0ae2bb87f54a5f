/*
 * A single callback taking true for confirm and false for cancel.
 */
package com.alderen.alpha1s.ui.dialog;

/**
 * Hears a {@link ConfirmDialog}'s answer.
 */
public interface ConfirmListener {

    void onConfirm(boolean confirmed);
}
