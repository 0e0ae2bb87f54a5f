/*
 * Holds the download outcome enum, success or failure, in a plain class.
 */
package com.alderen.alpha1s.net.http.download;

/**
 * Events of a file download.
 */
public class DownloadEvents {

    public enum DownloadResult {
        success, failure
    }
}
