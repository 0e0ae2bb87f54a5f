/*
 * A process-wide flag written by AlphaApplication's connection methods.
 */
package com.alderen.alpha1s.connect;

/**
 * Whether the phone has a robot connected.
 */
public class ConnectionState {

    public static boolean connected;
}
