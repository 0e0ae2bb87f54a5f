/*
 * Formats millisecond durations as minutes and seconds.
 */
package com.alderen.alpha1s.data;

import java.util.Locale;

/**
 * Durations as text.
 */
public class TimeFormatter {

    /** A duration in ms as "mm:ss", e.g. 75000 as "01:15". */
    public static String formatTime(int ms) {
        // Leftover ms are dropped, so 75999 is also "01:15"; 100 minutes or more gives three
        // minute digits.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
