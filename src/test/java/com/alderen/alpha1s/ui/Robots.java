/*
 * Shared helpers for the UI tests. connect clears the robot and the controller's static state,
 * then connects through the application, so each test starts from the same idle robot. idle and
 * await advance time, while intent, text, background and click build intents and work views.
 * exercisePad needs a screen that shows the full control pad and a robot obtained from connect. It
 * drives play, pause, stop, default pose, power-off, light, volume and the more panel in a fixed
 * order, and each block leaves the robot idle for the next.
 */
package com.alderen.alpha1s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.ubtechinc.robot.Robot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: the stand-in robot connected through the app, and screen lookups. */
final class Robots {

    /**
     * Address of the first scanned robot, read once at class load and reused by every connect.
     */
    static final String MAC = Robot.scan().get(0).getMac();

    /** A factory-fresh robot, connected through the app, with nothing playing. */
    static Robot connect() {
        // Clearing comes before connecting so that what an earlier test left, such as names in the
        // static selectedActions list, cannot carry into the new connection.
        Robot.factoryReset();
        ActionController.reset();
        ActionController.selectedActions.clear();
        AlphaApplication app = (AlphaApplication) RuntimeEnvironment.getApplication();
        app.connectRobot(MAC);
        return app.getRobot();
    }

    /**
     * Moves the main looper's clock forward by ms and runs everything that falls due in that span.
     * Zero runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and the background threads run until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Up to 500 rounds of 10 ms looper time plus 10 ms real sleep, about five seconds of wall
        // time. The sleep lets other threads post their results, and the final check fails with
        // "timed out" if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs in through LoginActivity, started with this intent; returns the finished screen. */
    static Activity signIn(Intent login, String account, String password) {
        Activity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) activity.findViewById(R.id.edt_account)).setText(account);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        click(activity.getWindow().getDecorView(), R.id.btn_login);
        // Any toast ends the wait, so a toast shown earlier in the same test would make this
        // return at once.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    /**
     * Extras use the keys the screens read, "Start_Tpye" included as spelled. actionInfo is a JSON
     * array of names.
     */
    static Intent intent(Class<? extends Activity> screen, ActionController.StartType start, ActionController.ActionType type, String actionInfo) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Start_Tpye", start)
                .putExtra("action_type", type).putExtra("action_info", actionInfo);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The resource id of the view's background. */
    static int background(View root, int id) {
        // Compares drawables by the resource id they were created from, which lets tests check
        // icon states without comparing Drawable objects.
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    static void click(View root, int id) {
        // Throws NullPointerException when no view with the id lies under root.
        root.findViewById(id).performClick();
    }

    /** Works every control of a screen's pad while the robot plays. */
    static void exercisePad(Activity activity, Robot robot) {
        View pad = activity.getWindow().getDecorView();
        // Each block starts playback straight on the robot, because the block before it left
        // nothing playing.
        robot.play("@Hello");
        idle(10);
        click(pad, R.id.btn_pause_or_continue_m);
        idle(10);
        assertTrue(robot.isPaused());
        assertEquals(R.drawable.action_control_play_icon_ft, background(pad, R.id.btn_pause_or_continue_m));
        click(pad, R.id.btn_pause_or_continue_m);
        idle(10);
        assertFalse(robot.isPaused());
        assertEquals(R.drawable.action_control_pause_icon_ft, background(pad, R.id.btn_pause_or_continue_m));
        click(pad, R.id.btn_stop);
        idle(10);
        assertNull(robot.getPlayingAction());

        robot.play("@Hello");
        idle(10);
        // The default-pose button must end the current action.
        click(pad, R.id.btn_do_default_m);
        idle(10);
        assertNull(robot.getPlayingAction());

        robot.play("@Hello");
        idle(10);
        click(pad, R.id.btn_lost_power_m);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertNull(robot.getPlayingAction());

        click(pad, R.id.btn_lig_logo);
        idle(10);
        assertEquals(R.drawable.action_control_light_sel_icon_ft, background(pad, R.id.btn_lig_logo));
        SeekBar volume = (SeekBar) pad.findViewById(R.id.skb_vol_control);
        // Setting 40 first tests that mute remembers the level: mute drops progress to 0, and
        // unmute restores 40 and the sound icon.
        volume.setProgress(40);
        click(pad, R.id.btn_vol_logo);
        idle(10);
        assertEquals(0, volume.getProgress());
        assertEquals(R.drawable.action_control_silence_icon_ft, background(pad, R.id.btn_vol_logo));
        click(pad, R.id.btn_vol_logo);
        idle(10);
        assertEquals(40, volume.getProgress());
        assertEquals(R.drawable.action_control_sound_icon_ft, background(pad, R.id.btn_vol_logo));

        click(pad, R.id.btn_more);
        // 500 ms lets the panel switch finish. The more panel replaces the main controls, which
        // only become INVISIBLE; closing it makes it GONE and the main controls visible again.
        idle(500);
        assertEquals(View.VISIBLE, pad.findViewById(R.id.lay_ctrl_more).getVisibility());
        assertEquals(View.INVISIBLE, pad.findViewById(R.id.lay_ctrl).getVisibility());
        click(pad, R.id.lay_ctrl_more_close);
        idle(500);
        assertEquals(View.GONE, pad.findViewById(R.id.lay_ctrl_more).getVisibility());
        assertEquals(View.VISIBLE, pad.findViewById(R.id.lay_ctrl).getVisibility());
    }
}
