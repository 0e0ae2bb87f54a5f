/*
 * Twelve public string fields, one per pad button, each set to the empty string at creation, so a
 * new instance holds no null until one is assigned.
 */
package com.alderen.alpha1s.data.model;

/**
 * The robot action file that each button of a remote pad plays; "" for an unused button.
 */
public class _RemoteInfo {

    public String do_up = "";
    public String do_down = "";
    public String do_left = "";
    public String do_right = "";
    public String do_to_left = "";
    public String do_to_right = "";
    public String do_1 = "";
    public String do_2 = "";
    public String do_3 = "";
    public String do_4 = "";
    public String do_5 = "";
    public String do_6 = "";
}
