/*
 * Holds public, mutable fields and no logic; as a Serializable class, Java serialization can write
 * an instance whole.
 */
package com.alderen.alpha1s.data.model;

import java.io.Serializable;

/**
 * The signed-in user, as the web service knows them.
 */
public class UserInfo implements Serializable {

    public long userId;
    public String userName;
    /** The address of the user's picture. */
    public String userImage;
    public String countryCode;
    /** Proves the sign-in to the service. */
    public String token;
}
