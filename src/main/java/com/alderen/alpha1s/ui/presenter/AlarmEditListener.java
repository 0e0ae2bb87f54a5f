/*
 * Moves alarm data between the connected robot and the alarm screen. Reads happen on the calling
 * thread and their results are posted to the main handler. With no robot, the name reads as "" and
 * the alarm as absent. Writes go straight to the robot, after which the screen is told to reload.
 */
package com.alderen.alpha1s.ui.presenter;

import android.content.Context;

import com.ubtechinc.alarm.AlarmInfo;
import com.ubtechinc.robot.Robot;

/**
 * Reads the robot's alarm and its name, and writes them back from the editor.
 */
public class AlarmEditListener extends BasePresenter {

    private final AlarmEventListener listener;

    public AlarmEditListener(Context context, AlarmEventListener listener) {
        super(context);
        this.listener = listener;
    }

    public void readAlarmName() {
        Robot robot = getRobot();
        final String name = robot == null ? "" : robot.getAlarmName();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAlarmNameRead(name);
            }
        });
    }

    /** showAlarm, or showNoAlarm when the robot has none or none is connected. */
    public void readAlarm() {
        Robot robot = getRobot();
        final AlarmInfo alarm = robot == null ? null : robot.getAlarm();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (alarm == null) {
                    listener.showNoAlarm();
                } else {
                    listener.showAlarm(alarm);
                }
            }
        });
    }

    public void edit() {
        listener.showEditFragment();
    }

    /** Writes the alarm to the robot; null leaves the editor without a change. */
    public void save(AlarmInfo alarm) {
        Robot robot = getRobot();
        if (alarm == null || robot == null) {
            // A null alarm or no robot skips the loading indicator and goes straight back to
            // reload.
            listener.reload();
            return;
        }
        listener.showLoading();
        robot.setAlarm(alarm);
    }

    /** Writes the alarm's name, then shows the alarm as the robot now has it. */
    public void saveName(String name) {
        Robot robot = getRobot();
        if (robot != null) {
            robot.setAlarmName(name);
        }
        // reload is posted even when no robot was there to receive the name.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.reload();
            }
        });
    }
}
