/*
 * Callbacks for remote-control screens. Only the two loading callbacks must be implemented; the
 * play notifications have empty defaults, so a screen overrides just the ones it shows.
 */
package com.alderen.alpha1s.ui.presenter;

import com.alderen.alpha1s.business.PlayConstants;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model._RemoteInfo;

import java.util.List;

/**
 * The remote-control screens, as {@link RemotePresenter} tells them its pad and the robot's play.
 */
public interface NotePlayListener {

    /**
     * Called with true before the pad is delivered and with false after it, and only when the load
     * asked for loading to be shown.
     */
    void onLoadingChanged(boolean isLoading);

    /**
     * RemotePresenter always passes isLoading false here.
     */
    void onRemoteInfoLoaded(_RemoteInfo remoteInfo, boolean isLoading);

    /** The robot stands ready for the remote. */
    default void onPlayReady() {
    }

    default void onReset() {
    }

    default void onNoteListLoaded(List<String> actions) {
    }

    default void onPlayStopped() {
    }

    default void notePlayStart(List<String> list, ActionInfo action, PlayConstants.PlaybackState state) {
    }

    default void notePlayPause(List<String> list, PlayConstants.PlaybackState state) {
    }

    default void notePlayContinue(List<String> list, PlayConstants.PlaybackState state) {
    }

    default void notePlayFinish(List<String> list, PlayConstants.PlaybackState state, String name) {
    }

    default void notePlayChargingError() {
    }

    default void notePlayCycleNext(String name) {
    }
}
