/*
 * Two enums the app uses to track playback: the play state and the playback kind.
 */
package com.alderen.alpha1s.business;

/**
 * The robot's play state as the app keeps it.
 */
public class PlayConstants {

    public enum PlayState {
        action_playing, action_pause, action_finish
    }

    /** One action, or a list that plays in a loop. */
    public enum PlaybackState {
        single_action, cycle_action
    }
}
