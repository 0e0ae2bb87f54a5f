/*
 * Callbacks of the scan page. None has a default, so a page implements every one, including those
 * that ScanPresenter never calls.
 */
package com.alderen.alpha1s.ui.presenter;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.alderen.alpha1s.bluetooth.connect.callback.ConnectCallback;

import java.util.List;

/**
 * The scan page, as {@link ScanPresenter} reports to it on the main thread.
 */
public interface ScanView {

    void onScanStarted();

    void onBluetoothStateChanged(boolean enableBt);

    void onSwitchStateChanged(boolean enable);

    void onRobotDisconnected();

    void onFinish();

    void onBluetoothDisabled();

    void onPrepared();

    /** The robots that the scan found. */
    void onDevicesFound(List<BluetoothDevice> devices);

    void onScanStopped();

    /**
     * isConnect is what the application's connectRobot returned for the chosen address.
     */
    void onConnectResult(boolean isConnect);

    /** The robot answers and is being checked; callback hears a check that takes too long. */
    void setConnectCallback(ConnectCallback callback);

    /** The robot's firmware needs an update. */
    void onNoteUpdateBin();

    void onImageReady(boolean result, Bitmap avatar);
}
