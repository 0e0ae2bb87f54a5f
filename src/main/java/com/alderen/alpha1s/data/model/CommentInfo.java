/*
 * A serializable comment record: its id, the writer's name and picture, the text, and the time as
 * text.
 */
package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * A comment on an action.
 */
public class CommentInfo implements Serializable {

    public long comment_id;
    public String user_name;
    /** The address of the writer's picture. */
    public String user_image;
    public String comment_context;
    public String comment_new_time;
}
