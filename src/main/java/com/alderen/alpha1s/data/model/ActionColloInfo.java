/*
 * A plain serializable record of one collected action.
 */
package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * An action in the user's collection.
 */
public class ActionColloInfo implements Serializable {

    /**
     * The id of the collection entry itself, apart from collectRelationId.
     */
    public long collectId;
    /** The collected action's id. */
    public long collectRelationId;
    public String collectName;
    public String collectDescriber;
    /** The address of its cover. */
    public String collectImage;
    /** "type#name#seconds#views" of the action. */
    public String extendInfo;
}
