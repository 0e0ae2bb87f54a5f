/*
 * A serializable record of an action made on the phone.
 */
package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * An action that the user created on the phone.
 */
public class NewActionInfo implements Serializable {

    public long actionId;
    public String actionName;
    public String actionDesciber;
    /** Its picture, a file on the phone. */
    public String actionImagePath;
    /** How long it plays, in ms. */
    public int actionTime;

    /**
     * Returns actionTime as it is, in ms, with no conversion.
     */
    public int getTitleTime() {
        return actionTime;
    }
}
