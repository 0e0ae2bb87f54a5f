/*
 * Holds one Gson built when the class loads, and hands that same instance to every caller.
 */
package com.alderen.alpha1s.utils;

import com.google.gson.Gson;

/**
 * The app's one Gson.
 */
public class GsonProvider {

    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }
}
