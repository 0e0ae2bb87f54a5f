/*
 * A serializable action record filled from JSON through the shared Gson from GsonProvider;
 * ActionsRecyclerAdapter turns one back into JSON for the detail page.
 */
package com.alderen.alpha1s.data.model;

import com.alderen.alpha1s.utils.GsonProvider;
import com.google.gson.JsonParseException;

import java.io.Serializable;

/**
 * An action of the online library, as the web service lists it and as downloaded to the phone.
 */
public class ActionInfo implements Serializable {

    /**
     * ActionRepository treats two ActionInfo objects with the same id as one download.
     */
    public long actionId;
    public String actionName;
    /** 1 basic, 2 dance, 3 story. */
    public int actionType;
    /** How long it plays, in seconds. */
    public double actionTime;
    public String actionDesciber;
    /** The action file's name, as the robot keeps it: its robot name and ".hts". */
    public String hts_file_name;
    public String actionImagePath;
    /** The address of its action file. */
    public String actionPath;
    /** How many times it was viewed. */
    public long actionBrowseTime;
    public long actionDownloadTime;
    public int actionPraiseTime;
    /** The address of its video, or null. */
    public String actionVideoPath;
    /** 1 when the signed-in user praised it, else 0. */
    public int isPraise;
    /** 1 when the signed-in user collected it, else 0. */
    public int isCollect;

    /** The action in this JSON text, or null when the text holds none. */
    public ActionInfo getThiz(String json) {
        try {
            // Returns a new object and leaves this one as it is; malformed text throws
            // JsonSyntaxException, a JsonParseException, caught below.
            return GsonProvider.get().fromJson(json, ActionInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
