/*
 * Tests the category list page ActionsLibActivity, opened with a library type and a title as
 * intent extras. open() drives only create(), asserts that the loading dialog is up, and then
 * waits for the first page. The tests call the list's scroll listener by hand to load more pages
 * and thumbnails, and tap row state icons to download, play or prompt for sign-in. State icons are
 * compared by the drawable resource id read through Robolectric shadows. Download state comes from
 * LocalStore's download history and ActionRepository's running list, which some tests seed
 * directly and must clear afterwards.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.idle;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2.ActionLibType;
import com.ubtechinc.robot.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class ActionsLibActivityTest {

    /**
     * The robot connected in start(), kept so a test can disconnect it and check the refusal.
     */
    private Robot robot;

    @Before
    public void start() {
        WebService.start();
        robot = Robots.connect();
    }

    private static ActionsLibActivity open(ActionLibType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionsLibActivity.class)
                .putExtra("Action_type_key", type).putExtra("Action_title_key", "Top ten");
        // Only create() runs. The loading dialog is asserted right after, and only then are the
        // rows awaited.
        ActionsLibActivity activity = Robolectric.buildActivity(ActionsLibActivity.class, intent).create().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() > 0);
        return activity;
    }

    private static ListView list(ActionsLibActivity activity) {
        return (ListView) activity.findViewById(R.id.lst_actions);
    }

    private static View row(ActionsLibActivity activity, int position) {
        return list(activity).getAdapter().getView(position, null, list(activity));
    }

    private static void scroll(ActionsLibActivity activity, int first, int count) {
        // Feeds the list's own OnScrollListener with a first visible index and a visible count,
        // with the adapter count as the total, because the ListView is never scrolled for real.
        shadowOf(list(activity)).getOnScrollListener().onScroll(list(activity), first, count, list(activity).getAdapter().getCount());
    }

    @Test
    public void theFirstPageOfTheTypeShowsWithItsTitleAfterTheLoadingDialog() {
        ActionsLibActivity activity = open(ActionLibType.Base_type);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Basic", text(activity.getWindow().getDecorView(), R.id.txt_title_name));
        // Seven adapter entries on the first page; position 6 is the footer, as the next test
        // shows, so six of them are actions.
        assertEquals(7, list(activity).getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("Hello there", text(first, R.id.txt_action_name));
        assertEquals("Basic", text(first, R.id.txt_type_des));
        assertEquals("00:12", text(first, R.id.txt_time));
        assertEquals("Waves and says hello", text(first, R.id.txt_disc));
        assertEquals("320", text(first, R.id.txt_sees));
        // Row 2 has no description of its own, so the fallback string is shown.
        assertEquals(activity.getString(R.string.ui_action_no_description), text(row(activity, 2), R.id.txt_disc));
        // The Top_type title comes from the Action_title_key extra, while Base_type above ignored
        // that same extra and showed its category name.
        assertEquals("Top ten", text(open(ActionLibType.Top_type).getWindow().getDecorView(), R.id.txt_title_name));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilNoMoreCome() {
        ActionsLibActivity activity = open(ActionLibType.Base_type);
        // This footer view is read again after later loads, so the adapter must return one footer
        // instance every time.
        View footer = list(activity).getAdapter().getView(6, null, list(activity));
        // First 2 plus 5 visible reaches the total of 7, the end-of-list case that requests the
        // next page; the footer says loading at once.
        scroll(activity, 2, 5);
        assertEquals(activity.getString(R.string.ui_common_loading), text(footer, R.id.txt_add));
        // The second page adds two entries, taking the count from 7 to 9.
        await(() -> list(activity).getAdapter().getCount() == 9);
        assertEquals(activity.getString(R.string.ui_action_online_footer_idle_text), text(footer, R.id.txt_add));
        // Now 4 plus 5 reaches 9, the end again. No more arrive, so the footer and a toast both
        // say so and the count stays 9.
        scroll(activity, 4, 5);
        await(() -> activity.getString(R.string.ui_common_no_more).equals(text(footer, R.id.txt_add)));
        assertEquals(activity.getString(R.string.ui_common_no_more), ShadowToast.getTextOfLatestToast());
        assertEquals(9, list(activity).getAdapter().getCount());
    }

    @Test
    public void aFailedFirstPageSaysSoAndListsNothing() {
        ActionsLibActivity activity = Robolectric.buildActivity(ActionsLibActivity.class).create().get();
        // The failure callback is given a string key, which the activity turns into the matching
        // resource text. No rows are listed.
        activity.onActionsLoaded(false, "ui_common_network_error", null);
        assertEquals(activity.getString(R.string.ui_common_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getAdapter().getCount());
    }

    @Test
    public void thumbnailsArriveForTheVisibleRows() {
        ActionsLibActivity activity = open(ActionLibType.Story_type);
        // Making rows 0 to 2 visible asks for their thumbnails; row 2's then arrives as a bitmap.
        scroll(activity, 0, 3);
        await(() -> ((ImageView) row(activity, 2).findViewById(R.id.action_logo)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theStateIconDownloadsWithProgressThenOpensThePlayList() {
        ActionsLibActivity activity = open(ActionLibType.Story_type);
        // Tapping the state icon starts the download, and after a short idle the percent text on
        // the row is visible.
        click(row(activity, 1), R.id.img_state);
        idle(10);
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.txt_progress).getVisibility());
        // A first entry in LocalStore's download history marks the download done. The icon then
        // turns to play and the .hts file exists.
        await(() -> !LocalStore.readList(activity, LocalStore.DOWNLOAD_HISTORY, ActionRecordInfo.class).isEmpty());
        assertEquals(R.drawable.actionlib_item_play_icon, state(activity, 1));
        assertTrue(LocalStore.actionFile(activity, "red_riding_hood.hts").exists());

        // A second tap on a downloaded row opens the play list with the My_download action type.
        click(row(activity, 1), R.id.img_state);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActionActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(ActionController.ActionType.My_download, play.getSerializableExtra("action_type"));
        // With the robot gone, the same tap only shows the connect-the-robot toast.
        robot.disconnect();
        click(row(activity, 1), R.id.img_state);
        assertEquals(activity.getString(R.string.ui_action_connect_robot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMembersOnlyActionAsksForSignInAndThenDownloads() {
        ActionsLibActivity activity = open(ActionLibType.Dance_type);
        // Row 1 of the dance list needs a signed-in user, so the tap raises a confirm dialog
        // instead of downloading.
        click(row(activity, 1), R.id.img_state);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("IS_LOGIN_SIGLE", false));
        assertEquals(R.drawable.actionlib_item_download_icon, state(activity, 1));

        // The captured login intent is replayed through Robots.signIn. The application then holds
        // the user, and the next tap downloads the action.
        Robots.signIn(login, "alice@example.com", "secret1");
        assertEquals("Alice", ((AlphaApplication) activity.getApplication()).getUserInfo().userName);
        click(row(activity, 1), R.id.img_state);
        await(() -> LocalStore.actionFile(activity, "moonwalk.hts").exists());
    }

    @Test
    public void aRunningDownloadShowsBeforeTheHistoryAndTheRestAreNotDownloaded() {
        // The same record is written twice. Row 1 still shows one play state, so a duplicate
        // history entry causes no trouble.
        ActionRecordInfo record = new ActionRecordInfo();
        record.action = new com.alderen.alpha1s.data.model.ActionInfo();
        record.action.actionId = 302;
        LocalStore.writeList(RuntimeEnvironment.getApplication(), LocalStore.DOWNLOAD_HISTORY, java.util.Arrays.asList(record, record));
        com.alderen.alpha1s.data.model.ActionInfo running = new com.alderen.alpha1s.data.model.ActionInfo();
        // 301 is put in the running list, so its row shows the downloading icon while 302's shows
        // play.
        running.actionId = 301;
        com.alderen.alpha1s.business.ActionRepository.getInstance(RuntimeEnvironment.getApplication()).getActions().add(running);
        ActionsLibActivity activity = open(ActionLibType.Story_type);
        await(() -> state(activity, 1) == R.drawable.actionlib_item_play_icon);
        assertEquals(R.drawable.actionlib_item_downloading_icon, state(activity, 0));
        // An action in neither list gets the plain download icon.
        assertEquals(R.drawable.actionlib_item_download_icon, state(activity, 2));
        // ActionRepository is a singleton, so the running entry is removed before other tests run.
        com.alderen.alpha1s.business.ActionRepository.getInstance(RuntimeEnvironment.getApplication()).getActions().clear();
    }

    private static int state(ActionsLibActivity activity, int position) {
        // Compares icons by the resource the drawable was created from, not by bitmap content.
        return shadowOf(((ImageView) row(activity, position).findViewById(R.id.img_state)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSearchBoxFiltersTheRowsByNameAndBackCloses() {
        ActionsLibActivity activity = open(ActionLibType.Base_type);
        ((EditText) activity.findViewById(R.id.edt_search)).setText("sT");
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("Stretch", text(row(activity, 0), R.id.txt_action_name));
        click(activity.getWindow().getDecorView(), R.id.btn_back);
        assertTrue(activity.isFinishing());
    }
}
