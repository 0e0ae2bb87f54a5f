package com.ubtechinc.robot;

/**
 * Stand-in (see {@link Robot}): a robot that a Bluetooth scan found, by its name and address.
 */
public class RobotInfo {

    private final String name;
    private final String mac;

    public RobotInfo(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
