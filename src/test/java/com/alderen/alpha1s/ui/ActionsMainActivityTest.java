/*
 * Drives ActionsMainActivity under Robolectric against the simulated robot from Robots.connect. It
 * checks the per-category action counts, which screen a category tap opens for each StartType, the
 * TF card case, the pad and the search box. Every test goes through start, which builds the
 * activity with the StartType extra, lets it settle and requires the sync ChangeDialog to have
 * been shown and already dismissed. Counts are therefore only read after the robot's list has
 * arrived. The expected counts 15, 2, 2 and 1 are those of the connected robot; with no card all
 * four are 0.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.idle;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.dialog.ChangeDialog;
import com.alderen.alpha1s.ui.fragment.ActionsMainFragment;
import com.alderen.alpha1s.ui.fragment.ActionsSearchFragment;
import com.alderen.alpha1s.ui.presenter.ActionController.StartType;
import com.ubtechinc.robot.Robot;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionsMainActivityTest {

    /**
     * Simulated robot that connect() replaces before each test; tests change it, for the card or
     * the playing action, before or after start.
     */
    private Robot robot;

    @Before
    public void connect() {
        robot = Robots.connect();
    }

    /**
     * Puts the type under the "Start_Tpye" extra that the activity reads and runs create, start
     * and resume through setup. It then idles so the background read and the dialog dismissal
     * finish before any assertion.
     */
    private Activity start(StartType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionsMainActivity.class).putExtra("Start_Tpye", type);
        Activity activity = Robolectric.buildActivity(ActionsMainActivity.class, intent).setup().get();
        idle(100);
        // ChangeDialog being the latest dialog but no longer showing proves the sync step ran and
        // completed; checked earlier, it would still be open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangeDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /**
     * Compares the four count labels as text in base, dance, story, custom order, so the arguments
     * are strings such as "15", not ints.
     */
    private static void assertCounts(Activity activity, String base, String dance, String story, String custom) {
        assertEquals(base, text(activity.getWindow().getDecorView(), R.id.txt_base_action_num));
        assertEquals(dance, text(activity.getWindow().getDecorView(), R.id.txt_dance_action_num));
        assertEquals(story, text(activity.getWindow().getDecorView(), R.id.txt_story_action_num));
        assertEquals(custom, text(activity.getWindow().getDecorView(), R.id.txt_custom_action_num));
    }

    @Test
    public void readsTheRobotsActionsBehindTheSyncDialogAndCountsThemPerCategory() {
        Activity activity = start(StartType.nomal_type);
        // In nomal_type the content area holds ActionsMainFragment, whose labels assertCounts
        // reads.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.lay_content) instanceof ActionsMainFragment);
        assertCounts(activity, "15", "2", "2", "1");
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeCountsTooAndOpensACategoryInPlayActionActivity() throws Exception {
        Activity activity = start(StartType.nomal_type);
        assertCounts(activity, "15", "2", "2", "1");
        // In nomal_type a tap starts PlayActionActivity directly, not for a result, and passes the
        // category's actions as a JSON array string; dance holds two, matching its count of 2.
        click(activity.getWindow().getDecorView(), R.id.lay_dance_action);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[\"#Little Apple\",\"#Robot Dance\"]", next.getStringExtra("action_info"));
        // Play, pause and resume in a row must leave the same action reported as playing after the
        // idle.
        robot.play("@Hello");
        robot.pause();
        robot.resume();
        idle(10);
        assertEquals("@Hello", robot.getPlayingAction());
    }

    @Test
    public void aCycleCategoryLeftWithoutAnAnswerKeepsThePickerOpen() {
        Activity activity = start(StartType.select_type_multiple_cycle);
        click(activity.getWindow().getDecorView(), R.id.lay_dance_action);
        // Cancelling the picker started for the dance category, with no data, must not finish this
        // activity in the cycle multiple-select mode.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutATfCardTheRobotIsSaidToHaveNoneAndTheListIsEmpty() {
        // The card has to be removed before start, since the action list is read while the
        // activity is set up.
        robot.setCardInserted(false);
        Activity activity = start(StartType.nomal_type);
        assertEquals(activity.getString(R.string.ui_remote_synchoronize_no_sd), ShadowToast.getTextOfLatestToast());
        assertCounts(activity, "0", "0", "0", "0");
    }

    @Test
    public void aCategoryOpensPlayLocalActionActivityWithItsActions() throws Exception {
        Activity activity = start(StartType.select_type_single);
        click(activity.getWindow().getDecorView(), R.id.lay_base_action);
        // In select_type_single the category opens for a result and forwards the same StartType;
        // the base category's JSON array has 15 entries, matching its count.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlayLocalActionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(StartType.select_type_single, next.getSerializableExtra("Start_Tpye"));
        assertEquals(15, new JSONArray(next.getStringExtra("action_info")).length());
    }

    @Test
    public void padControlsTheRobot() {
        Robots.exercisePad(start(StartType.nomal_type), robot);
    }

    @Test
    public void searchFiltersTheTrimmedTextPlaysATapAndClearingBringsTheCountsBack() {
        Activity activity = start(StartType.nomal_type);
        EditText search = (EditText) activity.findViewById(R.id.edt_search);
        // Focusing the search box swaps the content to ActionsSearchFragment; the cast below
        // relies on that.
        search.requestFocus();
        idle(10);
        ActionsSearchFragment fragment = (ActionsSearchFragment) activity.getFragmentManager().findFragmentById(R.id.lay_content);
        // Leading and trailing spaces and mixed case are expected to be ignored, so "  wAv "
        // matches exactly one action, shown as "Wave".
        search.setText("  wAv ");
        android.widget.ListView list = (android.widget.ListView) fragment.getView().findViewById(R.id.lst_actions);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Wave", text(list.getAdapter().getView(0, null, list), R.id.txt_action_name));

        // A row tap plays that action on the robot, which then reports it as "@Wave".
        list.performItemClick(null, 0, 0);
        idle(10);
        assertEquals("@Wave", robot.getPlayingAction());

        // Emptying the box brings ActionsMainFragment back with unchanged counts.
        search.setText("");
        idle(10);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.lay_content) instanceof ActionsMainFragment);
        assertCounts(activity, "15", "2", "2", "1");
    }
}
