/*
 * Shows one padded TextView holding the signed-in user's name, or the login prompt when the
 * application has no user. The text is refreshed on every resume, so returning from LoginActivity
 * shows the new state.
 */
package com.alderen.alpha1s.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.data.model.UserInfo;
import com.alderen.alpha1s.ui.LoginActivity;

/**
 * The Mine tab of the home screen: the signed-in user's name, or the prompt that opens the login.
 */
public class MyFragment extends BaseFragment {

    private TextView userView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userView = new TextView(getActivity());
        userView.setPadding(48, 48, 48, 48);
        userView.setTextSize(18);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is made at tap time rather than from the shown text, so a tap while
                // signed in does nothing and a tap while signed out opens LoginActivity.
                if (((AlphaApplication) getActivity().getApplication()).getUserInfo() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        return userView;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfo user = ((AlphaApplication) getActivity().getApplication()).getUserInfo();
        userView.setText(user == null ? getStringByName("ui_leftmenu_click_to_login") : user.userName);
    }
}
