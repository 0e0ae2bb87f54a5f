/*
 * Exercises the main home screens, MainHomeActivity and the older MainActivity, with and without a
 * connected robot. It covers which of the four page fragments is showing, title clicks that switch
 * between the robot and scan pages, the battery and charging display, the left menu, the back key
 * and a full first-run journey. Robots.connect provides a Robot whose battery, charging, playback
 * and connection the tests change before advancing time with idle and asserting. The static
 * pageSwitchAllowed flag outlives each test and is therefore reset before each one.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.fragment.MainNoRobotPageRobotFragment;
import com.alderen.alpha1s.ui.fragment.MainNoRobotPageScanFragment;
import com.alderen.alpha1s.ui.fragment.MainPageRobotFragment;
import com.alderen.alpha1s.ui.fragment.MainPageScanFragment;
import com.alderen.alpha1s.ui.presenter.ActionsConstants;
import com.tracking.analytics.EventTracker;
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
public class MainHomeActivityTest {

    @Before
    public void start() {
        WebService.start();
        // pageSwitchAllowed is static and persists across tests, so a lock left by an earlier test
        // would block title clicks here.
        MainHomeActivity.pageSwitchAllowed = true;
    }

    private static Fragment shown(Activity activity) {
        // Checks each page class in turn and keeps the last visible fragment that matches. The
        // result is null when none of the four is visible.
        Fragment found = null;
        for (Class<?> page : new Class<?>[]{MainPageRobotFragment.class, MainPageScanFragment.class, MainNoRobotPageRobotFragment.class,
                MainNoRobotPageScanFragment.class}) {
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (page.isInstance(fragment) && fragment.isVisible()) {
                    found = fragment;
                }
            }
        }
        return found;
    }

    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns the class name relative to the package, such as ".ui.LoginActivity", or null
        // when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void withoutARobotTheRobotPageOpensTheLibraryOrTheScanAndTheTitleSwitchesPagesUnlessLocked() {
        MainHomeActivity home = Robolectric.setupActivity(MainHomeActivity.class);
        View root = home.getWindow().getDecorView();
        // With no robot connected, the screen opens on the no-robot robot page. Gamepad only
        // toasts a connect prompt there, and scan is started for a result.
        assertTrue(shown(home) instanceof MainNoRobotPageRobotFragment);
        click(root, R.id.rl_actions_square);
        assertEquals(".ui.ActionsLibMainActivity", next(home));
        click(root, R.id.rl_gamepad_play);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ui_action_connect_robot), ShadowToast.getTextOfLatestToast());
        click(root, R.id.img_scan);
        assertEquals(ScanActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        click(root, R.id.txt_title_name);
        // A 10 ms idle lets the title click's fragment switch complete before the visible page is
        // checked.
        idle(10);
        assertTrue(shown(home) instanceof MainNoRobotPageScanFragment);
        // On the no-robot scan page the title's separator line is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.img_line_spi_title).getVisibility());
        // While switching is disabled a title click changes nothing, and enabling it restores the
        // toggle.
        home.disablePageSwitch();
        click(root, R.id.txt_title_name);
        idle(10);
        assertTrue(shown(home) instanceof MainNoRobotPageScanFragment);
        home.enablePageSwitch();
        click(root, R.id.txt_title_name);
        idle(10);
        assertTrue(shown(home) instanceof MainNoRobotPageRobotFragment);
    }

    @Test
    public void withARobotTheRobotPageShowsTheBatteryChargingAndOpensTheRemoteTheLibraryAndTheEditor() {
        Robot robot = Robots.connect();
        robot.setBattery(50);
        MainHomeActivity home = Robolectric.setupActivity(MainHomeActivity.class);
        // With a robot connected, the screen opens on the scan page, and a title click moves it to
        // the robot page.
        assertTrue(shown(home) instanceof MainPageScanFragment);
        click(home.getWindow().getDecorView(), R.id.txt_title_name);
        idle(10);
        assertTrue(shown(home) instanceof MainPageRobotFragment);
        // While the page's own slide animator runs, a title click is expected to be ignored, so
        // after 400 ms the robot page is still showing.
        shown(home).onCreateAnimator(0, true, R.anim.slide_stay).start();
        click(home.getWindow().getDecorView(), R.id.txt_title_name);
        idle(400);
        assertTrue(shown(home) instanceof MainPageRobotFragment);
        View root = shown(home).getView();
        assertEquals("50%", text(root, R.id.txt_battery));
        // At 50% the battery bar is expected to be 29 px wide with the blue drawable.
        assertEquals(29, root.findViewById(R.id.img_battery).getLayoutParams().width);
        assertEquals(R.drawable.main_home_battery_blue, shadowOf(root.findViewById(R.id.img_battery).getBackground()).getCreatedFromResId());

        robot.setBattery(10);
        // Advancing 2100 ms is enough for the page to show a changed robot state: 10% turns the
        // bar red, and charging shows the icon and the word Charging in place of the percentage.
        idle(2100);
        assertEquals(R.drawable.main_home_battery_red, shadowOf(root.findViewById(R.id.img_battery).getBackground()).getCreatedFromResId());
        robot.setCharging(true);
        idle(2100);
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_charging).getVisibility());
        assertEquals("Charging", text(root, R.id.txt_battery));

        click(root, R.id.rl_gamepad_play);
        assertEquals(".ui.RemoteSelActivity", next(home));
        click(root, R.id.rl_actions_square);
        assertEquals(".ui.ActionsLibMainActivity", next(home));
        // Both launches must be recorded as tracking events.
        assertTrue(EventTracker.events().containsAll(java.util.Arrays.asList("GamePad", "ActionsLib")));
        // An action is playing when the editor is opened, and it is expected to be stopped
        // afterwards.
        robot.play("@Hello");
        idle(10);
        click(root, R.id.rl_actions_create_connect);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(ActionsEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is opened in new_type mode through the StartTypeStr extra.
        assertEquals(ActionsConstants.StartTypeConstants.new_type, editor.getSerializableExtra("StartTypeStr"));
        idle(10);
        assertEquals(null, robot.getPlayingAction());

        // Losing the connection is expected to toast the lost-connection message and close the
        // home screen.
        robot.disconnect();
        idle(2100);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ui_home_conn_lost), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void creatingWithoutARobotAsksFirst() {
        Robot robot = Robots.connect();
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        MainHomeActivity home = controller.get();
        click(home.getWindow().getDecorView(), R.id.txt_title_name);
        idle(10);
        // The robot disconnects while its page is showing. The pause and resume let the page show
        // its unconnected state, where create asks for confirmation before opening the editor.
        robot.disconnect();
        controller.pause().resume();
        View root = shown(home).getView();
        click(root, R.id.rl_actions_create_unconnect);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(ActionsEditActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLeftMenuShowsTheUserAndOpensItsScreensAndTheDotFollowsUnreadMessages() {
        MainHomeActivity out = Robolectric.setupActivity(MainHomeActivity.class);
        View menu = out.getWindow().getDecorView();
        // Signed out, the menu header invites a login and opens LoginActivity.
        assertEquals("Click to log in", text(menu, R.id.txt_nick_name_head));
        click(menu, R.id.txt_nick_name_head);
        assertEquals(".ui.LoginActivity", next(out));

        // After signing in, a fresh home shows the user's nickname and, once messages have loaded,
        // the unread dot.
        Robots.signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "alice@example.com", "secret1");
        MainHomeActivity home = Robolectric.setupActivity(MainHomeActivity.class);
        View root = home.getWindow().getDecorView();
        assertEquals("Alice", text(root, R.id.txt_nick_name_head));
        await(() -> root.findViewById(R.id.img_unread).getVisibility() == View.VISIBLE);
        click(root, R.id.btn_show_left);
        // Each row is clicked in turn and its started screen popped, so the string below records
        // the launches in click order.
        int[] rows = {R.id.txt_nick_name_head, R.id.lay_my_actions, R.id.lay_setting, R.id.lay_about, R.id.btn_message};
        StringBuilder opened = new StringBuilder();
        for (int row : rows) {
            click(root, row);
            opened.append(next(home)).append(' ');
        }
        assertEquals(".ui.PrivateInfoShowActivity .ui.MyActionsActivity .ui.SettingActivity .ui.AboutUsActivity .ui.MessageActivity ", opened.toString());
        assertEquals(View.GONE, root.findViewById(R.id.img_use_settings).getVisibility());

        // Once message id 3 is saved as the last one read, a newly created home is expected to
        // hide the unread dot.
        new com.alderen.alpha1s.ui.presenter.ActionsPresenter(home).saveLastMessageId("3");
        MainHomeActivity read = Robolectric.setupActivity(MainHomeActivity.class);
        idle(500);
        View again = read.getWindow().getDecorView();
        await(() -> again.findViewById(R.id.img_unread).getVisibility() == View.GONE);
    }

    @Test
    public void backTwiceWithinASecondLeavesOnceSaysHow() {
        MainHomeActivity home = Robolectric.setupActivity(MainHomeActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only toasts the hint. The second comes with no time advanced between them
        // and finishes the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press Back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
        // Keys other than back are not consumed by either home screen.
        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void aRecreatedHomeShowsOnePage() {
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        click(controller.get().getWindow().getDecorView(), R.id.txt_title_name);
        idle(10);
        // Recreating after a page switch must leave exactly one visible page fragment.
        controller.recreate();
        idle(10);
        int pages = 0;
        for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            pages += fragment.isVisible() ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    @Test
    public void theOlderHomeScreenSwitchesPagesAndAPagesAnimationLocksTheSwitchWhileItRuns() {
        // The older home starts on the robot page with the control pad hidden.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View root = main.getWindow().getDecorView();
        Fragment robotPage = shown(main);
        assertTrue(robotPage instanceof MainPageRobotFragment);
        assertEquals(View.GONE, root.findViewById(R.id.lay_ctrl_pad).getVisibility());
        // While this animator runs, a title click is ignored. After it ends, title clicks toggle
        // between the scan and robot pages.
        android.animation.Animator slide = robotPage.onCreateAnimator(0, true, R.anim.slide_stay);
        slide.start();
        click(root, R.id.txt_title_name);
        idle(10);
        assertTrue(shown(main) instanceof MainPageRobotFragment);
        idle(400);
        click(root, R.id.txt_title_name);
        idle(400);
        assertTrue(shown(main) instanceof MainPageScanFragment);
        click(root, R.id.txt_title_name);
        idle(400);
        assertTrue(shown(main) instanceof MainPageRobotFragment);
        click(root, R.id.lay_my_actions);
        assertEquals(".ui.MyActionsActivity", next(main));
    }

    @Test
    public void fromTheStartTryItScanConnectSeeTheBatteryOpenTheLibraryAndPlayAnAction() {
        // Helpers from other tests prepare the library guide and the robot state so that the
        // journey starts from a fresh robot.
        ActionsLibMainActivityTest.guideSeen();
        Robot.factoryReset();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent must resolve to HomeActivity, so the journey begins at the
        // real entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity start = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        click(start.getWindow().getDecorView(), R.id.btn_experience);
        ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        MainHomeActivity home = controller.get();

        // Scanning from the no-robot page and picking the first result connects the robot that the
        // application then holds.
        click(shown(home).getView(), R.id.img_scan);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        ScanActivity scanning = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        ((android.widget.ListView) scanning.findViewById(R.id.lst_items)).performItemClick(null, 0, 0);
        assertTrue(scanning.isFinishing());
        Robot robot = ((com.alderen.alpha1s.AlphaApplication) app).getRobot();
        robot.setBattery(60);
        // The pause and resume let home pick up the new connection. The title click then shows the
        // robot page, and 2100 ms lets the 60% level appear.
        controller.pause().resume();
        click(home.getWindow().getDecorView(), R.id.txt_title_name);
        idle(2100);
        View page = shown(home).getView();
        assertEquals("60%", text(page, R.id.txt_battery));

        click(page, R.id.rl_actions_square);
        ActionsLibMainActivity library = Robolectric.buildActivity(ActionsLibMainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The test waits for the library rows. The first click on the state icon must turn it into
        // the play icon, and the second click opens the player.
        ActionsLibMainActivityTest.awaitRows(library);
        click(ActionsLibMainActivityTest.row(library, 0), R.id.img_state);
        await(() -> ActionsLibMainActivityTest.row(library, 0) != null && shadowOf(((android.widget.ImageView) ActionsLibMainActivityTest.row(library, 0)
                .findViewById(R.id.img_state)).getDrawable()).getCreatedFromResId() == R.drawable.actionlib_item_play_icon);
        click(ActionsLibMainActivityTest.row(library, 0), R.id.img_state);
        PlayActionActivity play = Robolectric.buildActivity(PlayActionActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
        android.widget.AbsListView list = (android.widget.AbsListView) play.findViewById(R.id.lst_actions);
        // Clicking the first action's state in the player is expected to start it on the robot.
        click(list.getAdapter().getView(0, null, list), R.id.lay_state);
        await(() -> robot.getPlayingAction() != null);
    }
}
