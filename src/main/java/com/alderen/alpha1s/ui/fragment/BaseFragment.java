/*
 * Empty hooks that fragments may override, plus helpers that forward string lookup and the
 * robot-connection check to the hosting BaseActivity.
 */
package com.alderen.alpha1s.ui.fragment;

import android.app.Fragment;

import com.alderen.alpha1s.ui.BaseActivity;

/**
 * Base of the app's fragments. Each binds its views and listeners when its view is made.
 */
public abstract class BaseFragment extends Fragment {

    protected void initViews() {
    }

    protected void initListeners() {
    }

    /** Listeners that wait for a later point of the fragment's life. */
    protected void initListenersPlaceholder() {
    }

    /**
     * Casts the host, so the fragment must be attached to a BaseActivity.
     */
    public String getStringByName(String name) {
        return ((BaseActivity) getActivity()).getStringByName(name);
    }

    public boolean isRobotConnected() {
        return ((BaseActivity) getActivity()).isRobotConnected();
    }
}
