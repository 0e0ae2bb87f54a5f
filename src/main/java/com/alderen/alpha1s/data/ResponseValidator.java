/*
 * Parses the answer as JSON and reads its status.
 */
package com.alderen.alpha1s.data;

import org.json.JSONObject;

/**
 * Tells a good answer of the web service from a refusal or none.
 */
public class ResponseValidator {

    /** True for an answer whose status is true. */
    public static boolean isValid(String result) {
        try {
            // Text that is not a JSON object throws and counts as invalid; a missing status also
            // gives false.
            return result != null && new JSONObject(result).optBoolean("status");
        } catch (Exception e) {
            return false;
        }
    }
}
