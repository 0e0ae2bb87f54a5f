/*
 * Tests the square home page ActionsLibMainActivity. It covers the action list in a RecyclerView,
 * the self-turning banner, the six category tiles, the first-run guide and promo scheme dialog,
 * and downloading or playing from a row. It also covers the robot state button, the bottom tabs
 * with double-back exit, and the publish chooser. Static caches on the activity, on
 * ActionsLibMainFragment2 and on ActionsPresenter2 outlive any one activity. start() therefore
 * empties them before each test, and guideSeen() writes the preferences and flag that mark the
 * guide and scheme as already handled.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.background;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.idle;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.alderen.alpha1s.DynamicActivity;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.library.UbtBanner.ConvenientBanner;
import com.alderen.alpha1s.ui.fragment.ActionsLibMainFragment2;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2.ActionLibType;
import com.ubtechinc.robot.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class ActionsLibMainActivityTest {

    @Before
    public void start() {
        WebService.start();
        // These statics survive from test to test. Without clearing them, a test would see rows,
        // banners or a scheme flag left behind by the one before, and the first open would read
        // from the cache instead of the service.
        ActionsLibMainActivity.actions.clear();
        ActionsLibMainFragment2.bannerCache.clear();
        ActionsPresenter2.hasGetScheme = false;
    }

    /** The guide was closed and the promo scheme shown on an earlier run. */
    static void guideSeen() {
        // commit() writes synchronously, so both preferences are stored before the activity reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("guide_shown", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("square", 0).edit().putString("scheme_flag", "1").commit();
        // The static flag is set as well as the stored scheme_flag, so the presenter treats the
        // scheme as handled in this process too.
        ActionsPresenter2.hasGetScheme = true;
    }

    private static ActionsLibMainActivity open() {
        return Robolectric.setupActivity(ActionsLibMainActivity.class);
    }

    static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.lst_actions);
    }

    static View row(Activity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position not laid out, so row() can be
        // null and callers wait or check for it.
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static void awaitRows(Activity activity) {
        // The wait also needs row 0 to be laid out; a non-zero count alone can be true before any
        // row view exists.
        await(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() > 0 && row(activity, 0) != null);
    }

    /** Drags the pull-to-refresh frame down by dy and lets go. */
    static void pull(View frame, int dy) {
        // All events share one timestamp. Moves run in 20-pixel steps from y=10 while y is at most
        // dy: dy=400 gives moves at 10, 30 … 390, then ACTION_UP at 400.
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 10; y <= dy; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, dy, 0));
    }

    private static ActionInfo cached(String name) {
        ActionInfo info = new ActionInfo();
        // Only the name of this entry is asserted; the id is just set to 999.
        info.actionId = 999;
        info.actionName = name;
        return info;
    }

    @Test
    public void theListComesFromTheServiceBehindTheLoadingDialogThenFromTheCacheAndAPullRefreshesIt() {
        guideSeen();
        ActionsLibMainActivity first = open();
        // The first dialog shown is the loading dialog, and it must be hidden once rows appear.
        android.app.Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof com.alderen.alpha1s.ui.dialog.LoadingDialog);
        awaitRows(first);
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, first.findViewById(R.id.pull_to_refresh).getVisibility());
        assertEquals("Disco", text(row(first, 0), R.id.txt_action_name));
        // The adapter shows exactly the static actions list that the first load filled.
        assertEquals(ActionsLibMainActivity.actions.size(), list(first).getAdapter().getItemCount());
        // The child count equals the item count only when every row is laid out, which row() needs
        // to reach any position.
        assertEquals("every row is laid out for the page to scroll to", list(first).getAdapter().getItemCount(), list(first).getChildCount());

        // With the static list seeded, the second page shows the cached row "Kept" rather than the
        // service data.
        ActionsLibMainActivity.actions.clear();
        ActionsLibMainActivity.actions.add(cached("Kept"));
        ActionsLibMainActivity second = open();
        awaitRows(second);
        assertEquals("Kept", text(row(second, 0), R.id.txt_action_name));

        // A 400-pixel pull refreshes from the service, replacing "Kept" with "Disco".
        pull(second.findViewById(R.id.pull_to_refresh), 400);
        await(() -> row(second, 0) != null && text(row(second, 0), R.id.txt_action_name).equals("Disco"));
    }

    @Test
    public void theBannerTurnsByItselfAndATapOpensAWebPageOrTheBannerDetailByItsType() {
        guideSeen();
        ActionsLibMainActivity activity = open();
        ConvenientBanner<?> banner = (ConvenientBanner<?>) activity.findViewById(R.id.convenientBanner);
        // The banner is ready once its pager adapter holds the three pages.
        await(() -> banner.getViewPager().getAdapter() != null && banner.getViewPager().getAdapter().getCount() == 3);
        int before = banner.getViewPager().getCurrentItem();
        // After 3.1 seconds idle the banner has moved one page; the modulo wraps the last page
        // back to 0.
        idle(3100);
        assertEquals((before + 1) % 3, banner.getViewPager().getCurrentItem());

        String[] opened = new String[3];
        for (int position = 0; position < 3; position++) {
            ((View) banner.getViewPager().getAdapter().instantiateItem(banner.getViewPager(), position)).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            opened[position] = next.getComponent().getShortClassName() + " " + next.getStringExtra("WEB_URL") + " " + next.getStringExtra("WEB_TITLE");
        }
        // Each banner's type picks its target. The first two open WebContentActivity with a URL
        // and a title, the second's URL carrying fromWebview=true, and the third opens
        // BannerDetailActivity.
        assertTrue(opened[0], opened[0].matches(".ui.WebContentActivity .*/pages/meet_robot.html Meet your robot"));
        assertTrue(opened[1], opened[1].matches(".ui.WebContentActivity .*/pages/whats_new.html\\?fromWebview=true .+"));
        assertTrue(opened[2], opened[2].startsWith(".ui.BannerDetailActivity"));
    }

    @Test
    public void theSixCategoryTilesOpenTheSquareDetailWithTheirIndex() {
        guideSeen();
        ActionsLibMainActivity activity = open();
        GridView tiles = (GridView) activity.findViewById(R.id.lay_lib_types);
        assertEquals(6, tiles.getAdapter().getCount());
        // Tile position 1 maps to Dance_type with the title "Dance", both passed as extras to the
        // square detail page.
        tiles.performItemClick(null, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionsSquareDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ActionLibType.Dance_type, detail.getSerializableExtra("Action_type_key"));
        assertEquals("Dance", detail.getStringExtra("Action_title_key"));
    }

    @Test
    public void theGuideShowsOnceAndThePromoSchemeOncePerSchemeId() {
        // guideSeen() is not called, so the guide overlay shows with its "Got it" button.
        ActionsLibMainActivity activity = open();
        ConvenientBanner<?> banner = (ConvenientBanner<?>) activity.findViewById(R.id.convenientBanner);
        await(() -> banner.getViewPager().getAdapter() != null);
        View close = find(activity.getWindow().getDecorView(), "Got it");
        assertTrue(close != null);
        // Closing the guide is what brings up the SchemeDialog.
        close.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SchemeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Only the in-memory flag is reset. The preferences stored by the first open keep both the
        // guide and the same scheme from showing again.
        ActionsPresenter2.hasGetScheme = false;
        ActionsLibMainActivity again = open();
        awaitRows(again);
        // A half-second idle gives any late dialog a chance to appear before asserting that none
        // is showing.
        idle(500);
        assertNull(find(again.getWindow().getDecorView(), "Got it"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The view showing this text, or null. */
    static View find(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText collects every view whose text matches; only the first is returned.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void aRowDownloadsWithItsPercentPlaysWhenDownloadedAndOpensTheDetailPage() {
        guideSeen();
        Robots.connect();
        ActionsLibMainActivity activity = open();
        awaitRows(activity);
        click(row(activity, 0), R.id.img_state);
        RecyclerView list = list(activity);
        // Remeasuring and laying out the list at its current size rebinds the rows, so the tapped
        // row shows its progress before it is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals("0%", text(row(activity, 0), R.id.txt_progress));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.txt_progress).getVisibility());
        // row() can return null while the list rebinds, hence the null check inside the wait.
        await(() -> row(activity, 0) != null && shadowOf(((ImageView) row(activity, 0).findViewById(R.id.img_state)).getDrawable())
                .getCreatedFromResId() == R.drawable.actionlib_item_play_icon);
        click(row(activity, 0), R.id.img_state);
        assertEquals(PlayActionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A tap on the row itself, not its icon, opens the detail page.
        row(activity, 0).performClick();
        assertEquals(ActionsLibPreViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRobotButtonShowsConnectedLowBatteryOrDisconnected() {
        guideSeen();
        ActivityController<ActionsLibMainActivity> controller = Robolectric.buildActivity(ActionsLibMainActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        // With no robot connected at setup, the button shows the disconnected background.
        assertEquals(R.drawable.robot_disconnect_ft, background(root, R.id.imgbtn_robot_state));
        Robot robot = Robots.connect();
        robot.setBattery(5);
        // The pause and resume cycle lets the page notice the robot connected after setup. Each
        // later check idles 2.1 seconds for the button to refresh.
        controller.pause().resume();
        idle(2100);
        // A battery level of 5 shows low battery, and 80 shows plain connected.
        assertEquals(R.drawable.robot_lowbattery_ft, background(root, R.id.imgbtn_robot_state));
        robot.setBattery(80);
        idle(2100);
        assertEquals(R.drawable.robot_connect_ft, background(root, R.id.imgbtn_robot_state));
        robot.disconnect();
        idle(2100);
        assertEquals(R.drawable.robot_disconnect_ft, background(root, R.id.imgbtn_robot_state));
    }

    @Test
    public void theTabsSwitchToMineOrTheRobotAndBackTwiceWithinASecondLeaves() throws InterruptedException {
        guideSeen();
        ActionsLibMainActivity activity = open();
        // The Mine tab starts MyActivity and finishes the square.
        click(activity.getWindow().getDecorView(), R.id.rl_my_tab);
        assertEquals(MyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ActionsLibMainActivity square = open();
        click(square.getWindow().getDecorView(), R.id.rl_robot_tab);
        // The robot tab starts RobotConnectedActivity for a result. Picking the first robot
        // finishes that page, and RESULT_OK sent back makes the square open RobotControlActivity.
        Intent connect = shadowOf(square).getNextStartedActivityForResult().intent;
        RobotConnectedActivity connecting = Robolectric.buildActivity(RobotConnectedActivity.class, connect).setup().get();
        android.widget.ListView robots = (android.widget.ListView) connecting.findViewById(R.id.lst_items);
        robots.performItemClick(null, 0, 0);
        assertTrue(connecting.isFinishing());
        shadowOf(square).receiveResult(connect, Activity.RESULT_OK, null);
        assertEquals(RobotControlActivity.class.getName(), shadowOf(square).getNextStartedActivity().getComponent().getClassName());
        // Once a robot is connected, the tab opens RobotControlActivity directly.
        click(square.getWindow().getDecorView(), R.id.rl_robot_tab);
        assertEquals(RobotControlActivity.class.getName(), shadowOf(square).getNextStartedActivity().getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back only toasts and leaves the page open.
        square.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press Back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(square.isFinishing());
        int toasts = ShadowToast.shownToastCount();
        // A real 1.1-second sleep puts the second press outside the one-second window, so it
        // toasts again instead of leaving. The third press comes right after and finishes the
        // page.
        Thread.sleep(1100);
        square.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(square.isFinishing());
        square.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(square.isFinishing());
        // Keys other than Back return false, leaving them to default handling.
        assertFalse(square.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void aRecreatedSquareStillShowsThePromoScheme() {
        // guideSeen() is not called. The guide preference is written only after the first
        // creation, and the recreated activity must still bring up the scheme dialog.
        ActivityController<ActionsLibMainActivity> controller = Robolectric.buildActivity(ActionsLibMainActivity.class).setup();
        awaitRows(controller.get());
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("guide_shown", true).commit();
        controller.recreate();
        await(() -> ShadowDialog.getLatestDialog() instanceof SchemeDialog);
    }

    @Test
    public void thePublishChoicesOpenANewPostWithThePhotoThePictureOrTheVideo() {
        guideSeen();
        ActionsLibMainActivity activity = open();
        String[] sent = new String[3];
        for (int choice = 0; choice < 3; choice++) {
            // Here the robot state button opens the publish chooser, and each round picks item 0,
            // 1 or 2.
            click(activity.getWindow().getDecorView(), R.id.imgbtn_robot_state);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(dialog).clickOnItem(choice);
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Choice 0 returns no data, so the post uses the EXTRA_OUTPUT file the request named.
            // Choice 1 returns a picture URI as data, and choice 2 returns a video path in the
            // "output" extra.
            Intent result = choice == 0 ? null : choice == 1 ? new Intent().setDataAndType(android.net.Uri.parse("file:///sdcard/picture.png"), "image/png")
                    : new Intent().putExtra("output", "/sdcard/clip.mp4");
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
            Intent post = shadowOf(activity).getNextStartedActivity();
            assertEquals(DynamicActivity.class.getName(), post.getComponent().getClassName());
            // send_type is 2 for a photo or picture and 3 for a video, as the assertions below
            // expect.
            sent[choice] = post.getIntExtra("send_type", 0) + " " + (choice == 2 ? post.getStringExtra("video_path") : post.getData());
            if (choice == 0) {
                assertEquals(asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), post.getData());
            }
        }
        assertTrue(sent[0], sent[0].matches("2 file:.*\\.jpg"));
        assertEquals("2 file:///sdcard/picture.png", sent[1]);
        assertEquals("3 /sdcard/clip.mp4", sent[2]);
    }
}
