/*
 * Builds the page as one centred TextView, and a tap on it becomes a toggleScanPage request. On
 * every resume it fills the text with the battery of the robot the application holds, or with the
 * connect prompt when there is none.
 */
package com.alderen.alpha1s.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter;
import com.ubtechinc.robot.Robot;

/**
 * The home screen's second page while a robot is connected: the robot's battery; a tap goes back to
 * the robot page.
 */
public class MainPageScanFragment extends BaseFragment {

    private ActionsPresenter presenter;
    private FragmentAnimListener listener;
    private TextView stateText;

    @SuppressLint("ValidFragment")
    public MainPageScanFragment(ActionsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Android recreates fragments through this empty constructor, so after a recreation presenter
     * is null and a tap does nothing until setListener is called again.
     */
    public MainPageScanFragment() {
    }

    public void setListener(FragmentAnimListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateText = new TextView(getActivity());
        stateText.setGravity(Gravity.CENTER);
        stateText.setTextSize(18);
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.toggleScanPage();
                }
            }
        });
        return stateText;
    }

    @Override
    public void onResume() {
        super.onResume();
        Robot robot = ((AlphaApplication) getActivity().getApplication()).getRobot();
        // Read on each resume rather than once, so coming back to the page shows the current
        // battery; robot.getBattery() fills the ui_robot_battery format.
        stateText.setText(robot == null ? getStringByName("ui_action_connect_robot")
                : String.format(getStringByName("ui_robot_battery"), robot.getBattery()));
    }
}
