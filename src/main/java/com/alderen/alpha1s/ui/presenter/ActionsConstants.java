/*
 * Holds the enum that tells the action editor whether it starts a new action or edits an existing
 * one.
 */
package com.alderen.alpha1s.ui.presenter;

/**
 * Values that the action screens pass to each other.
 */
public class ActionsConstants {

    /** How the action editor is opened ("StartTypeStr"): a new action, or one to change. */
    public enum StartTypeConstants {
        new_type, edit_type
    }
}
