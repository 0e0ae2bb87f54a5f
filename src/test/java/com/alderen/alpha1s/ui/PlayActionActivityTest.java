/*
 * Robolectric tests for PlayActionActivity, which lists the robot's actions by category and plays,
 * sends, renames and deletes them. Actions reach the activity in three ways: as a JSON array
 * passed in the starting intent, as download history and created actions written to LocalStore, or
 * as running downloads held in ActionRepository. A connected simulated Robot is set up before each
 * test. Static fields of the activity are reset, and the repository is emptied afterwards, so no
 * state passes from one test to the next. Rows are built straight from the list adapter, and the
 * robot's playing action and stored action names show the effect of each tap.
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.ui.presenter.ActionsConstants;
import com.alderen.alpha1s.ui.dialog.SyncDialog;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionController.ActionType;
import com.alderen.alpha1s.ui.presenter.ActionController.StartType;
import com.baoyz.pg.PG;
import com.ubtechinc.robot.Robot;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayActionActivityTest {

    /**
     * Robot actions arrive as a JSON array of names that carry a leading marker character. Rows
     * are expected to show the names without it.
     */
    private static final String BASIC = "[\"@Hello\",\"@Wave\",\"@Bow\",\"@Push ups\"]";
    private final Context app = RuntimeEnvironment.getApplication();
    private Robot robot;

    @Before
    public void connect() {
        robot = Robots.connect();
        // Both fields are static and would otherwise keep values from an earlier test in the same
        // JVM.
        ReflectionHelpers.setStaticField(PlayActionActivity.class, "lastCommandTime", null);
        ReflectionHelpers.setStaticField(PlayActionActivity.class, "lastClickTime", null);
    }

    @After
    public void noDownloadsRunning() {
        // ActionRepository is a shared instance, so a download added by one test would otherwise
        // show as a running row in the next.
        ActionRepository.getInstance(app).getActions().clear();
    }

    private static Activity start(ActionType type, String actionInfo) {
        Activity activity = Robolectric.buildActivity(PlayActionActivity.class,
                Robots.intent(PlayActionActivity.class, StartType.nomal_type, type, actionInfo)).setup().get();
        idle(10);
        return activity;
    }

    private static View row(Activity activity, int position) {
        AbsListView list = (AbsListView) activity.findViewById(R.id.lst_actions);
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(Activity activity) {
        return ((AbsListView) activity.findViewById(R.id.lst_actions)).getAdapter().getCount();
    }

    /**
     * Sends a down event at fromX and an up event at toX, both at y 20 and with the same
     * timestamp. Equal x values make a tap; 200 to 40 makes a 160 px leftward swipe.
     */
    private static void touch(View row, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    /**
     * Clicks the positive or negative button of the latest AlertDialog, then idles so the choice
     * takes effect before the next check.
     */
    private static void answer(boolean confirm) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
    }

    /**
     * Builds a downloaded action of type 2 lasting 12.7. The action file is written only when data
     * is given, so null leaves an action with no file, as used for a running download and for a
     * failed send.
     */
    private ActionInfo download(long id, String name, String hts, String data) throws Exception {
        ActionInfo info = new ActionInfo();
        info.actionId = id;
        info.actionName = name;
        info.actionType = 2;
        info.actionTime = 12.7;
        info.hts_file_name = hts;
        if (data != null) {
            File file = LocalStore.actionFile(app, hts);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data.getBytes("UTF-8"));
        }
        return info;
    }

    /**
     * Wraps each action in a record and replaces the whole DOWNLOAD_HISTORY list, so the stored
     * order is the row order after any running downloads.
     */
    private void history(ActionInfo... actions) {
        ActionRecordInfo[] records = new ActionRecordInfo[actions.length];
        for (int i = 0; i < actions.length; i++) {
            records[i] = new ActionRecordInfo();
            records[i].action = actions[i];
        }
        LocalStore.writeList(app, LocalStore.DOWNLOAD_HISTORY, Arrays.asList(records));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListsTheCategoryWithoutMarkersAndTakesTheRobotsAnswers() throws Exception {
        // The "#" markers are stripped in the grid, so "#Little Apple" shows as "Little Apple".
        PlayActionActivity activity = (PlayActionActivity) start(ActionType.Dance_type, "[\"#Little Apple\",\"#Robot Dance\"]");
        AbsListView grid = (AbsListView) activity.findViewById(R.id.grv_actions);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Little Apple", text(grid.getAdapter().getView(0, null, grid), R.id.txt_action_name));

        // Starts a cycle on a second controller, then has the robot report its light and a stop.
        new ActionController(activity, activity).setCycleActions(new JSONArray("[\"@Bow\"]"));
        idle(10);
        robot.setLight(true);
        robot.stop();
        idle(10);
        // The wait happens on the real clock rather than through idle, and queued work is drained
        // before the check that the control pad is hidden.
        Thread.sleep(5200);
        idle(10);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_ctrl_pad).getVisibility());
    }

    @Test
    public void aSearchBeforeTheActionsAreKnownListsNothing() {
        Activity activity = start(ActionType.Base_type, null);
        ((EditText) activity.findViewById(R.id.edt_search)).setText("He");
        assertEquals(0, rows(activity));
    }

    @Test
    public void padControlsTheRobot() {
        Robots.exercisePad(start(ActionType.Base_type, BASIC), robot);
    }

    @Test
    public void downloadsShowDownloadingWithPercentDownloadedAndOnTheRobot() throws Exception {
        ActionInfo running = download(3, "Moonwalk", "moonwalk.hts", null);
        // The running download comes first in the list, ahead of the two history rows.
        ActionRepository.getInstance(app).getActions().add(running);
        history(download(1, "Kick", "kick.hts", "duration=1500"), download(2, "Wave hello", "@Wave.hts", "duration=2500"));
        PlayActionActivity activity = (PlayActionActivity) start(ActionType.My_download, "");
        assertEquals(3, rows(activity));
        assertEquals("0%", text(row(activity, 0), R.id.txt_progress));
        activity.onReportProgress(running, 37.5);
        idle(10);
        // Progress is cut down to whole percent, so 37.5 shows as "37%". Likewise a duration of
        // 12.7 shows as "00:12".
        assertEquals("37%", text(row(activity, 0), R.id.txt_progress));
        assertEquals("00:12", text(row(activity, 1), R.id.txt_time));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.txt_progress).getVisibility());
        // The row whose file is named "@Wave.hts" is the case the test name calls on the robot,
        // and it must show the play icon instead of a progress value.
        assertEquals(R.drawable.actionlib_item_play_icon,
                shadowOf(((ImageView) row(activity, 2).findViewById(R.id.img_state)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDownloadedActionIsSentToTheRobotThenPlayed() throws Exception {
        history(download(1, "Kick", "kick.hts", "duration=1500"));
        PlayActionActivity activity = (PlayActionActivity) start(ActionType.My_download, "");
        // Tapping a downloaded action sends it behind a SyncDialog. After 1000 ms of idle the
        // dialog is gone and a success toast shows. The robot then plays the file's base name,
        // "kick", and a play record is stored.
        click(row(activity, 0), R.id.lay_state);
        idle(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SyncDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.ui_remote_select_robot_synchoronize_success), ShadowToast.getTextOfLatestToast());
        assertEquals("kick", robot.getPlayingAction());
        assertEquals("Kick", LocalStore.readList(app, LocalStore.PLAY_RECORDS, ActionRecordInfo.class).get(0).action.actionName);
    }

    @Test
    public void sendingADownloadReportsBusyFailureAndCancel() throws Exception {
        history(download(1, "Kick", "kick.hts", "duration=1500"), download(4, "Lost", "lost.hts", null),
                download(5, "Jump", "jump.hts", "duration=1000"));
        PlayActionActivity activity = (PlayActionActivity) start(ActionType.My_download, "");
        click(row(activity, 0), R.id.lay_state);
        // A second tap while the first send is still running must only report busy. The idle after
        // that lets the first send finish before the next row is tried.
        click(row(activity, 0), R.id.lay_state);
        idle(10);
        assertEquals(activity.getString(R.string.ui_remote_synchoronize_busy), ShadowToast.getTextOfLatestToast());
        idle(1000);

        // "Lost" has no file on disk, so its send fails.
        click(row(activity, 1), R.id.lay_state);
        idle(10);
        assertEquals(activity.getString(R.string.ui_remote_select_robot_synchoronize_failed), ShadowToast.getTextOfLatestToast());

        click(row(activity, 2), R.id.lay_state);
        idle(10);
        // Disconnecting during the third send must report it as cancelled.
        robot.disconnect();
        idle(10);
        assertEquals(activity.getString(R.string.ui_remote_select_robot_synchoronize_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createdActionsShowTheirImagesAndPlayOnATap() throws Exception {
        File image = new File(app.getFilesDir(), "walk.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes an 8 x 8 PNG so the created action has a real image to decode into a
            // BitmapDrawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NewActionInfo created = new NewActionInfo();
        created.actionId = 7;
        created.actionName = "My walk";
        created.actionImagePath = image.getPath();
        created.actionTime = 4000;
        LocalStore.writeList(app, LocalStore.NEW_ACTIONS, Arrays.asList(created));
        Activity activity = start(ActionType.My_new, "");
        assertEquals("My walk", text(row(activity, 0), R.id.txt_action_name));
        assertTrue(((ImageView) row(activity, 0).findViewById(R.id.action_logo)).getDrawable() instanceof BitmapDrawable);
        click(row(activity, 0), R.id.lay_state);
        idle(10);
        // A created action is played under its own name, without a marker.
        assertEquals("My walk", robot.getPlayingAction());
    }

    @Test
    public void aSwipeRevealsRenameAndDeleteAndTheListReloads() {
        Activity activity = start(ActionType.Base_type, BASIC);
        View first = row(activity, 0);
        touch(first, 200, 40);
        idle(600);
        // The swipe leaves the row scrolled open by 150 dp, which reveals the rename and delete
        // buttons.
        assertEquals(DensityUtils.dip2px(activity, 150), first.getScrollX());

        click(first, R.id.btn_rename);
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("Greet");
        answer(true);
        assertEquals("Greet", text(row(activity, 0), R.id.txt_action_name));
        // Renaming "@Hello" to "Greet" shows "Greet" in the row and stores "@Greet" on the robot
        // with the marker added back.
        assertTrue(robot.readActionNames().contains("@Greet"));

        click(row(activity, 1), R.id.btn_del);
        answer(true);
        assertFalse(robot.readActionNames().contains("@Wave"));
        // Deleting "@Wave" removes it from the robot, and the list is reloaded from the robot
        // afterwards.
        assertEquals(14, rows(activity));
    }

    @Test
    public void deletingADownloadOrACreatedActionDropsItsRecord() throws Exception {
        history(download(1, "Kick", "kick.hts", "duration=1500"));
        Activity activity = start(ActionType.My_download, "");
        click(row(activity, 0), R.id.btn_del);
        answer(true);
        assertEquals(0, rows(activity));
        // Deleting a download removes both its row and its action file.
        assertFalse(LocalStore.actionFile(app, "kick.hts").exists());

        NewActionInfo created = new NewActionInfo();
        created.actionName = "Mine";
        LocalStore.writeList(app, LocalStore.NEW_ACTIONS, Arrays.asList(created));
        activity = start(ActionType.My_new, "");
        click(row(activity, 0), R.id.btn_del);
        answer(true);
        assertEquals(0, rows(activity));
    }

    @Test
    public void aTapOnARobotActionStopsTheRobotAndOpensTheEditor() {
        // The robot is already playing when the tap comes. The tap must stop it before the editor
        // opens.
        robot.play("@Bow");
        Activity activity = start(ActionType.Base_type, BASIC);
        touch(row(activity, 0), 100, 100);
        idle(10);
        assertEquals(null, robot.getPlayingAction());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionsEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(ActionsConstants.StartTypeConstants.edit_type, editor.getSerializableExtra("StartTypeStr"));
        // The editor receives the marked name "@Hello" in edit mode, and once built it shows
        // "Hello" without the marker.
        assertEquals("@Hello", ((PG.Holder) editor.getParcelableExtra("NewActionInfo")).value);
        Activity edit = Robolectric.buildActivity(ActionsEditActivity.class, editor).setup().get();
        assertEquals("Hello", text(edit.getWindow().getDecorView(), R.id.txt_action_name));
    }
}
