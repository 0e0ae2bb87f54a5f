package com.tracking.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the analytics service: it records each event with its parameters, in this process.
 */
public class EventTracker {

    private static final List<String> EVENTS = new ArrayList<>();

    public static void trackEvent(Context context, String eventId) {
        trackEvent(context, eventId, null);
    }

    public static synchronized void trackEvent(Context context, String eventId, HashMap<String, String> params) {
        EVENTS.add(eventId + (params == null ? "" : params.toString()));
    }

    /** The events recorded so far, each as its id and parameters. */
    public static synchronized List<String> events() {
        return new ArrayList<>(EVENTS);
    }
}
