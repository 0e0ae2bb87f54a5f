package com.alderen.alpha1s.ui.presenter;

/**
 * What the app last learned of the connected robot.
 */
public class RobotStatus {

    /** Whether the robot has its TF card, so that action files can go to it. */
    public static boolean sdCardReady;
}
