package com.alderen.alpha1s.ui.fragment;

import android.app.Fragment;

/**
 * Base of the app's fragments. Each binds its views and listeners when its view is made.
 */
public abstract class BaseFragment extends Fragment {

    protected void initViews() {
    }

    protected void initListeners() {
    }
}
