package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * An action that is online on the robot store.
 */
public class ActionOnlineInfo implements Serializable {
}
