/*
 * ActionRepository appends one of these, with isDownLoadSuccess true and the current time, each
 * time a download succeeds.
 */
package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * A record of an action: one download of it, or one time it played.
 */
public class ActionRecordInfo implements Serializable {

    public ActionInfo action;
    public boolean isDownLoadSuccess;
    /** When it was recorded or last updated, in ms since the epoch. */
    public long recordTime;
}
