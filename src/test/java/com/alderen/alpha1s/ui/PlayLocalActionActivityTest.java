/*
 * Robolectric tests of PlayLocalActionActivity. Each screen is built from an intent carrying a
 * start type, Base_type and the BASIC list of marked names. connect runs before every test, so
 * each one begins with an idle robot reached through the app. Tests drive the screen through the
 * Robots helpers: clicks, reads of text and background resource ids, and idle calls that advance
 * the main looper's clock so delayed playback work runs. They then check the robot's playing
 * action, pad visibility, toasts and returned intents.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.background;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.idle;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.presenter.ActionController.ActionType;
import com.alderen.alpha1s.ui.presenter.ActionController.StartType;
import com.ubtechinc.robot.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayLocalActionActivityTest {

    private static final String BASIC = "[\"@Hello\",\"@Wave\",\"@Bow\",\"@Push ups\"]";
    private Robot robot;

    @Before
    public void connect() {
        robot = Robots.connect();
    }

    /**
     * setup() runs create, start and resume, so the screen is live when returned. Tests that must
     * later pause and resume around a result keep this controller rather than only the activity.
     */
    private static ActivityController<PlayLocalActionActivity> build(StartType type) {
        return Robolectric.buildActivity(PlayLocalActionActivity.class,
                Robots.intent(PlayLocalActionActivity.class, type, ActionType.Base_type, BASIC)).setup();
    }

    private static Activity start(StartType type) {
        return build(type).get();
    }

    /**
     * The adapter is asked with no view to reuse, so each call yields a fresh cell built from the
     * adapter's current state. Visibility checks on it therefore see the latest playback state,
     * and clicks reach whatever listener the adapter attaches.
     */
    private static View cell(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview_actions);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void listsTheCategoryWithoutMarkersAndItsPadControlsTheRobot() {
        Activity activity = start(StartType.nomal_type);
        assertEquals("Basic", text(activity.getWindow().getDecorView(), R.id.txt_title_name));
        assertEquals("Push ups", text(cell(activity, 3), R.id.txt_action_name));
        Robots.exercisePad(activity, robot);
    }

    @Test
    public void playbackShowsTheNameAndIconThenHidesThePadAfterTheEnd() throws Exception {
        Activity activity = start(StartType.nomal_type);
        View screen = activity.getWindow().getDecorView();
        click(cell(activity, 1), R.id.img_local_play);
        // Ten milliseconds of looper time lets the posted play request reach the robot before the
        // asserts.
        idle(10);
        assertEquals("@Wave", robot.getPlayingAction());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_ctrl_pad).getVisibility());
        assertEquals("Wave", text(screen, R.id.txt_action_name_m));
        assertEquals(R.drawable.action_control_pause_icon_ft, background(screen, R.id.btn_pause_or_continue_m));
        assertEquals(View.VISIBLE, cell(activity, 1).findViewById(R.id.gif_playing).getVisibility());

        // idle only advances the main looper's clock. The real 5200 ms sleep gives work timed
        // outside that looper wall-clock time, and the last idle runs what it posted back before
        // the pad is checked.
        idle(2600);
        Thread.sleep(5200);
        idle(10);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_ctrl_pad).getVisibility());

        // While charging, a tap on play is refused with the charging tip toast instead of starting
        // an action.
        robot.setCharging(true);
        click(cell(activity, 0), R.id.img_local_play);
        idle(10);
        assertEquals(activity.getString(R.string.ui_settings_play_during_charging_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cyclePlaysThePickedActionsInALoopUntilStopped() {
        ActivityController<PlayLocalActionActivity> screen = build(StartType.nomal_type);
        Activity activity = screen.get();
        click(activity.getWindow().getDecorView(), R.id.btn_cycle);
        // Pausing the caller mirrors leaving it for the picker. The request is then taken from the
        // shadow's record of startActivityForResult, since Robolectric does not launch it.
        screen.pause();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActionsMainActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(StartType.select_type_multiple_cycle, request.intent.getSerializableExtra("Start_Tpye"));

        // The picker is this same class started with select_type_multiple_cycle, built separately
        // because the recorded intent is never run.
        ActivityController<PlayLocalActionActivity> pickerScreen = build(StartType.select_type_multiple_cycle);
        Activity picker = pickerScreen.get();
        // Starting a cycle with nothing picked only shows the empty-cycle toast.
        click(picker.getWindow().getDecorView(), R.id.btn_start_cycle);
        assertEquals(activity.getString(R.string.ui_action_cycle_empty), ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) picker.findViewById(R.id.gridview_actions);
        // A null view is enough to fire the grid's item listener. Positions 0 and 2 pick "@Hello"
        // and "@Bow", which come back in list order.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 0);
        click(picker.getWindow().getDecorView(), R.id.btn_start_cycle);
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("[\"@Hello\",\"@Bow\"]", picked.getStringExtra("Return_select_action_name"));
        assertTrue(picked.getBooleanExtra("Return_select_finish", false));

        pickerScreen.pause().stop().destroy();
        // The result is delivered under request code 1001 while the caller is paused; resume then
        // applies it, as real delivery would.
        shadowOf(activity).receiveResult(request.intent, 1001, picked);
        screen.resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_cycle_num).getVisibility());
        assertEquals(R.drawable.action_control_cycle_sel_icon, background(activity.getWindow().getDecorView(), R.id.btn_cycle));
        idle(10);
        // The counter shows the size of the picked list, 2.
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.txt_cycle_num));
        assertEquals("@Hello", robot.getPlayingAction());
        // With these looper steps, "@Hello" has given way to "@Bow" by 3000 ms, and 2000 ms later
        // "@Hello" plays again, proving the loop restarts.
        idle(3000);
        assertEquals("@Bow", robot.getPlayingAction());
        idle(2000);
        assertEquals("@Hello", robot.getPlayingAction());
        // Stop ends the loop: nothing plays, the cycle-stop toast appears and the counter is
        // hidden.
        click(activity.getWindow().getDecorView(), R.id.btn_stop);
        idle(10);
        assertEquals(null, robot.getPlayingAction());
        assertEquals(activity.getString(R.string.ui_action_cycle_stop), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_cycle_num).getVisibility());
    }

    @Test
    public void aSyncThatEndsHereReadsTheActionsAndPlaysNothing() {
        PlayLocalActionActivity activity = build(StartType.nomal_type).get();
        // The file-send callback is called directly with FILE_OK. It must show the sync success
        // toast and start no playback.
        activity.onSendFileFinish(Robot.FILE_OK);
        idle(10);
        assertEquals(activity.getString(R.string.ui_remote_select_robot_synchoronize_success), ShadowToast.getTextOfLatestToast());
        assertEquals(null, robot.getPlayingAction());
    }

    @Test
    public void singlePickReturnsTheTappedName() {
        Activity picker = start(StartType.select_type_single);
        ((GridView) picker.findViewById(R.id.gridview_actions)).performItemClick(null, 1, 0);
        click(picker.getWindow().getDecorView(), R.id.btn_confirm);
        assertTrue(picker.isFinishing());
        assertEquals("@Wave", shadowOf(picker).getResultIntent().getStringExtra("Return_select_action_name"));
    }
}
