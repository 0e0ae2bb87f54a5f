/*
 * Generic envelope: T is the type of the content in models.
 */
package com.alderen.alpha1s.data.model;

/**
 * An answer of the web service: its status, a message (a string resource name) and its content.
 */
public class BaseResponseModel<T> {

    public boolean status;
    public String info;
    public T models;
}
