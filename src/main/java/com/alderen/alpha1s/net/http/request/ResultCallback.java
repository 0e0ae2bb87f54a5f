package com.alderen.alpha1s.net.http.request;

/**
 * Hears the answer to a {@link RequestClient} request, on the request's own thread.
 */
public interface ResultCallback {

    /** @param result the body of the answer, or null when none came */
    void onResult(boolean isSuccess, String result, long apiId);
}
