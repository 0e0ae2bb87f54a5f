/*
 * A serializable banner entry: its picture, what a tap does, and the text and addresses that tap
 * uses.
 */
package com.alderen.alpha1s.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * A picture of the banner carousel.
 */
public class BannerInfo implements Serializable {

    public String recommendImage;
    /** 1 or 4 opens a web page, 2 or 3 the banner's detail. */
    public int recommendForwardType;
    /** JSON: {"CN": [{"actionTitle"}], "EN": [{"actionTitle"}]}. */
    public String recommendUrl;
    /**
     * The tap targets, each holding one address.
     */
    public List<Forward> clickForward;

    /** Where a tap leads. */
    public static class Forward implements Serializable {
        public String actionUrl;
    }
}
