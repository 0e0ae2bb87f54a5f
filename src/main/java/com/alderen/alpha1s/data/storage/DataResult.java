package com.alderen.alpha1s.data.storage;

/**
 * The outcome of writing local data.
 */
public class DataResult {
}
