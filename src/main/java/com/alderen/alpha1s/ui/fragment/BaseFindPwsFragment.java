/*
 * Fixes the creation order for subclasses. The subclass names its layout, onCreateView inflates it
 * into rootView, and then initViews and initListeners run in that order, so handlers attach to
 * views that have already been found. The host activity is cached in onCreate.
 */
package com.alderen.alpha1s.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFindPwsFragment extends Fragment{

    protected View rootView;
    protected Activity activity;
    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated against the container without being attached, so the parent's
        // layout params apply while the fragment manager adds the view.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initListeners();
        return rootView;
    }

    protected abstract void initViews();

    protected abstract void initListeners();
}
