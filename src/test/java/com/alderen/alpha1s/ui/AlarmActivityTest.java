/*
 * Drives AlarmActivity against the simulated robot's single alarm, which shows as either an empty
 * state or a card. An editor fragment toggles the alarm, picks an action, time and name, and saves
 * them to the robot, with a separate factory mode. start sets up the activity and requires the
 * loading dialog to have closed, so the robot's alarm has been read before any check. Tests that
 * need an alarm put it on the robot before start, and editor() reaches the editor through the
 * new-alarm and edit buttons. AppMode is global, so userMode resets it after each test to keep
 * factory mode from leaking into others.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.background;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.idle;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alderen.alpha1s.AppMode;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.custom.WheelView;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.fragment.AlarmEditFragment;
import com.alderen.alpha1s.ui.fragment.AlarmNoOneFragment;
import com.alderen.alpha1s.ui.fragment.AlarmOneFragment;
import com.alderen.alpha1s.ui.presenter.ActionController.StartType;
import com.ubtechinc.alarm.AlarmInfo;
import com.ubtechinc.robot.Robot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private Robot robot;

    @Before
    public void connect() {
        robot = Robots.connect();
    }

    @After
    public void userMode() {
        // Restores the normal mode that the factory-mode test switches away from.
        AppMode.setMode(AppMode.AppModeType.normal);
    }

    private static Activity start() {
        Activity activity = Robolectric.setupActivity(AlarmActivity.class);
        idle(10);
        // A LoadingDialog that is latest but no longer showing means the read from the robot
        // finished.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static Object shown(Activity activity) {
        // Returns the fragment in main_content, which tells the empty state, the card and the
        // editor apart.
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    private static AlarmInfo alarm(int h, boolean repeat) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.isOpen = true;
        alarm.actionName = "@Wave";
        alarm.hour = (byte) h;
        alarm.minute = 30;
        alarm.isRepeat = repeat;
        return alarm;
    }

    @Test
    public void readsTheRobotsAlarmAndShowsTheEmptyStateOrTheCard() {
        // With no alarm set on the robot, the empty-state fragment is shown.
        assertTrue(shown(start()) instanceof AlarmNoOneFragment);

        robot.setAlarm(alarm(7, true));
        robot.setAlarmName("Wake");
        Activity activity = start();
        assertTrue(shown(activity) instanceof AlarmOneFragment);
        assertEquals("Wake", text(screen(activity), R.id.txt_alarm_name));
        assertEquals("@Wave", text(screen(activity), R.id.txt_action_name));
        // Time is expected as hour:minute:second without zero padding; both toggles show the open
        // drawable because the alarm is open and repeating.
        assertEquals("7:30:0", text(screen(activity), R.id.txt_time));
        assertEquals(R.drawable.sele_open, background(screen(activity), R.id.btn_open));
        assertEquals(R.drawable.sele_open, background(screen(activity), R.id.btn_repet));

        robot.setAlarm(alarm(0, false));
        activity = start();
        // Hour 0 is expected to show the not-set text rather than "0:30:0", although minute is 30;
        // repeat off gives the closed drawable.
        assertEquals(activity.getString(R.string.ui_perfect_not_set), text(screen(activity), R.id.txt_time));
        assertEquals(R.drawable.sele_close, background(screen(activity), R.id.btn_repet));
    }

    @Test
    public void aReloadShowsTheAlarmAnewAndLeavesNoDialogOpen() {
        robot.setAlarm(alarm(7, true));
        AlarmActivity activity = (AlarmActivity) start();
        robot.setAlarm(alarm(9, true));
        // reload reads the robot again and picks up the alarm changed to 9:30 after start.
        activity.reload();
        idle(10);
        assertEquals("9:30:0", text(screen(activity), R.id.txt_time));
        // Keeps the dialog that showLoading opened; setLoadingState(true) must dismiss that same
        // dialog.
        activity.showLoading();
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        activity.setLoadingState(true);
        idle(10);
        assertFalse(first.isShowing());
    }

    @Test
    public void newShowsTheCardAndEditOpensTheEditor() {
        Activity activity = start();
        // New alarm moves from the empty state straight to the card, and edit on the card opens
        // the editor.
        click(screen(activity), R.id.btn_new_alarm);
        idle(10);
        assertTrue(shown(activity) instanceof AlarmOneFragment);
        click(screen(activity), R.id.txt_edit);
        idle(10);
        assertTrue(shown(activity) instanceof AlarmEditFragment);
    }

    /**
     * Follows the same path as the test above and returns with AlarmEditFragment in main_content,
     * so tests can work on the editor directly.
     */
    private static Activity editor() {
        Activity activity = start();
        click(screen(activity), R.id.btn_new_alarm);
        idle(10);
        click(screen(activity), R.id.txt_edit);
        idle(10);
        return activity;
    }

    @Test
    public void theEditorSetsTheAlarmAndSavesItWithItsNameToTheRobot() {
        Activity activity = editor();
        View editor = screen(activity);
        // Each row tap flips its toggle; on a new alarm one tap gives the open drawable.
        click(editor, R.id.lay_turn_alarm);
        assertEquals(R.drawable.sele_open, background(editor, R.id.btn_open));
        click(editor, R.id.lay_sel_rept);
        assertEquals(R.drawable.sele_open, background(editor, R.id.btn_repet));

        click(editor, R.id.lay_sel_action);
        // Action picking starts ActionsMainActivity for a result in select_type_single mode; the
        // test then runs that picker for real from the same intent.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActionsMainActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(StartType.select_type_single, pick.intent.getSerializableExtra("Start_Tpye"));
        Intent picked = new Intent().putExtra("Return_select_action_name", "#Robot Dance");
        Activity picker = Robolectric.buildActivity(ActionsMainActivity.class, pick.intent).setup().get();
        idle(10);
        click(screen(picker), R.id.lay_dance_action);
        // Answering the picker's category screen with result code 1001 and the chosen name makes
        // the picker finish. Its result intent is then handed back to the editor, which shows the
        // name.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, 1001, picked);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, 1001, shadowOf(picker).getResultIntent());
        assertEquals("#Robot Dance", text(editor, R.id.txt_action_name));

        click(editor, R.id.lay_sel_time);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_time_select).getVisibility());
        ((WheelView) editor.findViewById(R.id.time_hh)).setCurrentItem(25);
        ((WheelView) editor.findViewById(R.id.time_mm)).setCurrentItem(5);
        ((WheelView) editor.findViewById(R.id.time_ss)).setCurrentItem(-1);
        // The wheels were given out-of-range items: hour 25 is expected to save as 1 (25 mod 24)
        // and second -1 as 59. Minute 5 is kept, giving "1:5:59", and saving hides the selector.
        click(editor, R.id.txt_time_save);
        assertEquals(View.GONE, editor.findViewById(R.id.lay_time_select).getVisibility());
        assertEquals("1:5:59", text(editor, R.id.txt_time));

        EditText name = (EditText) editor.findViewById(R.id.edt_alarm_name);
        // This name is 17 Chinese characters and is rejected as too long, while the 16-character
        // one below is accepted, so the limit lies at 16.
        name.setText("十七个汉字十七个汉字十七个汉字十七");
        click(editor, R.id.txt_edit);
        assertEquals(activity.getString(R.string.ui_action_name_too_long), ShadowToast.getTextOfLatestToast());
        name.setText("Get up");
        // A name with a space gets its own rejection toast; neither rejection writes an alarm to
        // the robot.
        click(editor, R.id.txt_edit);
        assertEquals(activity.getString(R.string.ui_action_name_spaces), ShadowToast.getTextOfLatestToast());
        assertEquals(null, robot.getAlarm());
        name.setText("十六个汉字十六个汉字十六个汉字十");
        click(editor, R.id.txt_edit);
        idle(10);

        // The saved alarm carries the toggles, the picked action and the time from the editor. The
        // name is stored on the robot separately, and the activity returns to the card.
        AlarmInfo saved = robot.getAlarm();
        assertTrue(saved.isOpen);
        assertTrue(saved.isRepeat);
        assertEquals("#Robot Dance", saved.actionName);
        assertEquals(1, saved.hour);
        assertEquals(59, saved.second);
        assertEquals("十六个汉字十六个汉字十六个汉字十", robot.getAlarmName());
        assertTrue(shown(activity) instanceof AlarmOneFragment);
        assertEquals("1:5:59", text(screen(activity), R.id.txt_time));
    }

    @Test
    public void backLeavesTheEditor() {
        robot.setAlarm(alarm(7, true));
        Activity activity = start();
        click(screen(activity), R.id.txt_edit);
        idle(10);
        // Back from the editor returns to the card of the existing alarm.
        click(screen(activity), R.id.btn_back);
        idle(10);
        assertTrue(shown(activity) instanceof AlarmOneFragment);
    }

    @Test
    public void factoryModeHidesRepeatAndSetsTheAlarmThirtySecondsAhead() {
        AppMode.setMode(AppMode.AppModeType.for_factory_edit);
        Activity activity = editor();
        // Factory mode hides the repeat row.
        assertEquals(View.GONE, screen(activity).findViewById(R.id.lay_sel_rept).getVisibility());
        // The expected time is taken just before saving as now plus 30 seconds. Both sides are
        // turned into seconds of the day and compared within 1, e.g. 10:00:00 plus 30 s gives
        // 36030.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.SECOND, 30);
        click(screen(activity), R.id.txt_edit);
        AlarmInfo saved = robot.getAlarm();
        assertEquals(due.get(Calendar.HOUR_OF_DAY) * 3600 + due.get(Calendar.MINUTE) * 60 + due.get(Calendar.SECOND),
                saved.hour * 3600 + saved.minute * 60 + saved.second, 1);
    }
}
