/*
 * Reads a pad's twelve action codes from resources and hands them to a NotePlayListener, and sends
 * codes to the robot obtained from getRobot. loadRemoteInfo builds the pad at once but delivers it
 * through the handler, so the loading flag is raised before delivery and lowered after it. The
 * robot calls do nothing when getRobot returns null.
 */
package com.alderen.alpha1s.ui.presenter;

import android.content.Context;
import android.content.res.Resources;

import com.alderen.alpha1s.data.model._RemoteInfo;
import com.ubtechinc.robot.Robot;

/**
 * The remote pads: which robot action each button of a pad type plays (the string-arrays
 * remote_&lt;type&gt;), and playing them on the robot.
 */
public class RemotePresenter extends BasePresenter {

    public enum RemoteType {
        /**
         * Each name becomes part of a resource name: dancer_type looks up remote_dancer_type, so
         * renaming a constant needs a matching array.
         */
        footbool_type, combat_type, dancer_type
    }

    private final NotePlayListener listener;

    public RemotePresenter(Context context, NotePlayListener listener) {
        super(context);
        this.listener = listener;
    }

    /** The pad of this type: onRemoteInfoLoaded, between onLoadingChanged calls when showLoading. */
    public void loadRemoteInfo(final boolean showLoading, RemoteType type) {
        Resources res = context.getResources();
        // getIdentifier returns 0 for a missing array, and getStringArray then throws. The array
        // needs at least twelve items, or the indexing below throws.
        String[] codes = res.getStringArray(res.getIdentifier("remote_" + type.name(), "array", context.getPackageName()));
        final _RemoteInfo info = new _RemoteInfo();
        // Fixed order: items 0 to 3 are up, down, left and right; 4 and 5 are do_to_left and
        // do_to_right; 6 to 11 are buttons 1 to 6.
        info.do_up = codes[0];
        info.do_down = codes[1];
        info.do_left = codes[2];
        info.do_right = codes[3];
        info.do_to_left = codes[4];
        info.do_to_right = codes[5];
        info.do_1 = codes[6];
        info.do_2 = codes[7];
        info.do_3 = codes[8];
        info.do_4 = codes[9];
        info.do_5 = codes[10];
        info.do_6 = codes[11];
        if (showLoading) {
            listener.onLoadingChanged(true);
        }
        // Delivery is posted, so onLoadingChanged(true) reaches the listener first and the pad
        // arrives after this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemoteInfoLoaded(info, false);
                if (showLoading) {
                    listener.onLoadingChanged(false);
                }
            }
        });
    }

    /** The shown name of a button's action. */
    public String getActionName(String code) {
        return ActionController.displayName(code);
    }

    /** The robot takes its default posture, ready for the pad. */
    public void startRemote() {
        Robot robot = getRobot();
        if (robot != null) {
            // onPlayReady is heard only when a robot was there to take the posture; with none, the
            // listener hears nothing.
            robot.defaultPosture();
            listener.onPlayReady();
        }
    }

    public void playAction(String code) {
        Robot robot = getRobot();
        if (robot != null) {
            // With no robot, the code is dropped without any callback.
            robot.play(code);
        }
    }
}
