/*
 * Runs the scan page on the handler from BasePresenter. startScan posts a scan that fills names
 * and hands the devices to the view; connect stores the chosen robot and posts connectTask;
 * onConnectSuccess moves that robot to the front of the stored history. connecting is shared by
 * all three, so onConnectSuccess must follow a connect. release removes every posted task, so
 * nothing pending reaches the view afterwards.
 */
package com.alderen.alpha1s.ui.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.ui.BaseActivity;
import com.ubtechinc.robot.Robot;
import com.ubtechinc.robot.RobotInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The scan page's robots: a scan for the robots nearby, a connect to one, and the robots that the
 * phone connected before, newest first.
 */
public class ScanPresenter extends BasePresenter {

    private final ScanView view;
    /** The name that the scan reported for each address. */
    private final Map<String, String> names = new HashMap<>();
    /**
     * The robot of the latest connect, or null before any connect.
     */
    private RobotInfo connecting;
    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Reads connecting when it runs, not when it is posted, so two quick connects both go
            // to the later robot.
            view.onConnectResult(((AlphaApplication) context.getApplicationContext()).connectRobot(connecting.getMac()));
        }
    };

    public ScanPresenter(ScanView view, BaseActivity activity) {
        super(activity);
        this.view = view;
    }

    /** Nothing waits for the page to come back: a scan and a connect each answer once. */
    public void resume() {
    }

    public void pause() {
    }

    /** The page is gone: a scan or connect that has not answered yet never will. */
    public void release() {
        // A null token removes every callback and message of this handler, scans and connects
        // alike.
        handler.removeCallbacksAndMessages(null);
    }

    public List<RobotInfo> getHistoryRobots() {
        return LocalStore.readList(context, LocalStore.ROBOT_HISTORY, RobotInfo.class);
    }

    /** onDevicesFound with the robots in range, then onScanStopped. */
    public void startScan() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<BluetoothDevice> devices = new ArrayList<>();
                // names keeps every address seen across scans and is never cleared; a robot seen
                // again overwrites its name.
                for (RobotInfo robot : Robot.scan()) {
                    names.put(robot.getMac(), robot.getName());
                    devices.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(robot.getMac()));
                }
                // onScanStopped always follows onDevicesFound, even when the list is empty.
                view.onDevicesFound(devices);
                view.onScanStopped();
            }
        });
    }

    /** The name that the scan reported for the device. */
    public String getDeviceName(BluetoothDevice device) {
        // Returns null for a device that no scan has reported.
        return names.get(device.getAddress());
    }

    /** Connects to the robot of a found row; onConnectResult tells how it went. */
    public void connect(Map<String, Object> row) {
        // The row must hold Strings under both keys; any other type throws ClassCastException
        // here.
        connecting = new RobotInfo((String) row.get("map_val_rebot_info_str"), (String) row.get("map_val_robot_mac"));
        handler.post(connectTask);
    }

    /** The connect took too long: it is given up. */
    public void stopConnect() {
        // Removes only a connect that has not started yet; one that is already running is not
        // stopped.
        handler.removeCallbacks(connectTask);
    }

    /** The robot just connected heads the history, once. */
    public void onConnectSuccess() {
        List<RobotInfo> history = getHistoryRobots();
        // Removes every entry with this address, ignoring letter case, so duplicates left by
        // earlier writes go too.
        for (Iterator<RobotInfo> it = history.iterator(); it.hasNext(); ) {
            if (it.next().getMac().equalsIgnoreCase(connecting.getMac())) {
                it.remove();
            }
        }
        // For example, history [B, A, C] after connecting to A becomes [A, B, C].
        history.add(0, connecting);
        LocalStore.writeList(context, LocalStore.ROBOT_HISTORY, history);
    }
}
