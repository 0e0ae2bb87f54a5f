package com.alderen.alpha1s;

import android.app.Application;

/**
 * The app's Application class, named in the manifest.
 */
public class AlphaApplication extends Application {
}
