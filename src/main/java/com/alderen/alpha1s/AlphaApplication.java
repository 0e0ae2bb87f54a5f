/*
 * Keeps process-wide state: the open activities that exitApp finishes together, the connected
 * Robot and the signed-in user. The connection methods also write the shared
 * ConnectionState.connected flag, so code reading that flag sees the outcome of the latest
 * connectRobot or getRobot call.
 */
package com.alderen.alpha1s;

import android.app.Activity;
import android.app.Application;

import com.alderen.alpha1s.connect.ConnectionState;
import com.alderen.alpha1s.data.model.UserInfo;
import com.alderen.alpha1s.net.http.request.RequestParams;
import com.ubtechinc.robot.Robot;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application class, named in the manifest. It holds the open screens, the connected
 * robot and the signed-in user, and points the web service's requests at the base_url setting.
 */
public class AlphaApplication extends Application {

    private Robot robot;
    private UserInfo userInfo;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the flag and the base address are set
        // before a screen can use them.
        ConnectionState.connected = false;
        RequestParams.baseUrl = getString(R.string.base_url);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes every open screen, and drops the robot unless keepRobot. */
    public void exitApp(boolean keepRobot) {
        // Iterates a copy, so a removeActivity call made during the loop cannot disturb it.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        if (!keepRobot && robot != null) {
            robot.disconnect();
        }
    }

    /** The signed-in user, or null. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Connects to the robot at this Bluetooth address; false when none answers there. */
    public boolean connectRobot(String mac) {
        robot = Robot.connect(mac);
        ConnectionState.connected = robot != null;
        return ConnectionState.connected;
    }

    /** The connected robot, or null. */
    public Robot getRobot() {
        // Rechecks the link on each call: a dropped robot turns the flag false and yields null,
        // though the field still holds it.
        ConnectionState.connected = robot != null && robot.isConnected();
        return ConnectionState.connected ? robot : null;
    }
}
