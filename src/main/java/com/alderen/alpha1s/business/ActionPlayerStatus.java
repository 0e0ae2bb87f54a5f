/*
 * Wraps the PlayStatus enum with its three player states.
 */
package com.alderen.alpha1s.business;

/**
 * The status of the robot's player.
 */
public class ActionPlayerStatus {

    public enum PlayStatus {
        PLAYING, PAUSING, STOPING
    }
}
