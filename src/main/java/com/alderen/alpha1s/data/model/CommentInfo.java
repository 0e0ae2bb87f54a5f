package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * A comment on an action.
 */
public class CommentInfo implements Serializable {
}
