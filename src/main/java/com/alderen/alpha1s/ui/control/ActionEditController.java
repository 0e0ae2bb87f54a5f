package com.alderen.alpha1s.ui.control;

/**
 * The action editor's modes.
 */
public class ActionEditController {

    public enum EditType {
        edit_type
    }
}
