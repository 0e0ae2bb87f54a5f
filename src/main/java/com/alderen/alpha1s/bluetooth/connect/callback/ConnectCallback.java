/*
 * Implemented by code that waits on a robot connect, to hear of a timeout.
 */
package com.alderen.alpha1s.bluetooth.connect.callback;

/**
 * Hears that a robot connect took too long.
 */
public interface ConnectCallback {

    void onTimeout();
}
