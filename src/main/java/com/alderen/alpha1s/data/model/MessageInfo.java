/*
 * A serializable message record with its id, title, text, and time as text.
 */
package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * A message to the signed-in user from the web service.
 */
public class MessageInfo implements Serializable {

    public long messageId;
    public String messageTitle;
    public String messageContent;
    public String messageTime;
}
