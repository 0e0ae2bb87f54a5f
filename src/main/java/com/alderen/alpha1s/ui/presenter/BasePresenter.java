package com.alderen.alpha1s.ui.presenter;

import android.content.Context;

import com.alderen.alpha1s.AlphaApplication;
import com.ubtechinc.robot.Robot;

/**
 * Base of the presenters and controllers that a screen holds.
 */
public class BasePresenter {

    protected final Context context;

    public BasePresenter(Context context) {
        this.context = context;
    }

    /** The connected robot, or null. */
    protected Robot getRobot() {
        return ((AlphaApplication) context.getApplicationContext()).getRobot();
    }

    public boolean isRobotDisconnected() {
        return getRobot() == null;
    }
}
