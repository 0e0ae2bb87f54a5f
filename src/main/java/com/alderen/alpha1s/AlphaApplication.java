package com.alderen.alpha1s;

import android.app.Application;

import com.alderen.alpha1s.connect.ConnectionState;
import com.ubtechinc.robot.Robot;

/**
 * The app's Application class, named in the manifest. It holds the connected robot.
 */
public class AlphaApplication extends Application {

    private Robot robot;

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectionState.connected = false;
    }

    /** Connects to the robot at this Bluetooth address; false when none answers there. */
    public boolean connectRobot(String mac) {
        robot = Robot.connect(mac);
        ConnectionState.connected = robot != null;
        return ConnectionState.connected;
    }

    /** The connected robot, or null. */
    public Robot getRobot() {
        return robot != null && robot.isConnected() ? robot : null;
    }
}
