/*
 * Holds the app's mode in one static field shared by the whole process; it starts as normal and is
 * not saved, so each new process begins in normal.
 */
package com.alderen.alpha1s;

/**
 * The mode the app runs in: for users, or for the factory, where an alarm is set to go off 30 s
 * after it is saved so that a robot can be checked at once.
 */
public class AppMode {

    public enum AppModeType {
        normal, for_factory_edit
    }

    private static AppModeType mode = AppModeType.normal;

    public static AppModeType getMode() {
        return mode;
    }

    public static void setMode(AppModeType appMode) {
        mode = appMode;
    }
}
