package com.ubtechinc.alarm;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Stand-in (see com.ubtechinc.robot.Robot) for the robot SDK's alarm: on or off, the action it plays,
 * its time of day and whether it repeats daily. Its JSON keys are the SDK's.
 */
public class AlarmInfo {

    public boolean isOpen;
    public String actionName = "";
    @JsonProperty("hh")
    public byte hour;
    @JsonProperty("mm")
    public byte minute;
    @JsonProperty("ss")
    public byte second;
    @JsonProperty("isRepaet")
    public boolean isRepeat;

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
