package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * An action in the user's collection.
 */
public class ActionColloInfo implements Serializable {
}
