/*
 * Robolectric tests for the home activity and the screen it opens when no robot is connected. The
 * square list and the help page are served by the stub WebService. Each test sets up a fresh
 * MainHome or NoRobotActivity and drives it with the Robots helpers. It then checks the views, and
 * the intents the activity started, which it reads from the activity's shadow.
 * SquareFragment.actionList and ActionsLibMainFragment2.bannerCache are static and outlive a
 * single test in the same JVM, so the setup empties them before every test.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.net.http.request.RequestClient;
import com.alderen.alpha1s.ui.fragment.ActionsLibMainFragment2;
import com.alderen.alpha1s.ui.fragment.MyFragment;
import com.alderen.alpha1s.ui.fragment.SquareFragment;
import com.ubtechinc.robot.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {

    @Before
    public void start() {
        // The stub server has to be running before any activity is set up, because the square rows
        // are awaited right after setup.
        WebService.start();
        // Both caches are static, so without clearing them a test would start from rows or banners
        // left by the previous test.
        SquareFragment.actionList.clear();
        ActionsLibMainFragment2.bannerCache.clear();
        ActionsLibMainActivityTest.guideSeen();
    }

    @Test
    public void theSquareTabListsTheActionsRefreshesOnAPullAndTheMineTabShowsMine() {
        MainHome home = Robolectric.setupActivity(MainHome.class);
        ActionsLibMainActivityTest.awaitRows(home);
        assertEquals("Disco", text(ActionsLibMainActivityTest.row(home, 0), R.id.txt_action_name));
        ActionInfo kept = new ActionInfo();
        kept.actionName = "Kept";
        // Puts a marker object in place of the cached first row. If the pull only redrew the
        // cache, the row would read "Kept" and the list entry would still be this same instance.
        SquareFragment.actionList.set(0, kept);
        ActionsLibMainActivityTest.pull(home.findViewById(R.id.pull_to_refresh), 400);
        // Both conditions are needed. The text shows that the row was redrawn from server data,
        // and the identity check shows that the list entry itself was replaced by the refresh.
        await(() -> text(ActionsLibMainActivityTest.row(home, 0), R.id.txt_action_name).equals("Disco") && SquareFragment.actionList.get(0) != kept);

        assertEquals(View.GONE, home.findViewById(R.id.container).findViewById(R.id.lay_tabs).getVisibility());
        // With no robot connected, the robot button must start NoRobotActivity.
        click(home.findViewById(R.id.container), R.id.imgbtn_robot_state);
        assertEquals(NoRobotActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home.getWindow().getDecorView(), R.id.rl_my_tab);
        // Gives the tab switch time to run before the fragment manager is queried for the
        // container's fragment.
        Robots.idle(10);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof MyFragment);
        assertEquals("Click to log in", ((android.widget.TextView) home.getFragmentManager().findFragmentById(R.id.container).getView()).getText().toString());
        click(home.getWindow().getDecorView(), R.id.rl_square_tab);
        Robots.idle(10);
        SquareFragment square = (SquareFragment) home.getFragmentManager().findFragmentById(R.id.container);
        // Coming back to the square tab must reuse its single child list instead of stacking
        // another one. No ActionsLibMainFragment2 may be left at the top level either.
        assertEquals(1, square.getChildFragmentManager().getFragments().size());
        assertTrue(home.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ActionsLibMainFragment2));
    }

    @Test
    public void aRecreatedHomeShowsOneSquareWithOneList() {
        org.robolectric.android.controller.ActivityController<MainHome> home = Robolectric.buildActivity(MainHome.class).setup();
        ActionsLibMainActivityTest.awaitRows(home.get());
        // recreate() restores fragments from saved state. Counting SquareFragment instances
        // catches a second square being added on top of the restored one.
        home.recreate();
        ActionsLibMainActivityTest.awaitRows(home.get());
        assertEquals(1, home.get().getFragmentManager().getFragments().stream().filter(f -> f instanceof SquareFragment).count());
    }

    @Test
    public void theSquareTabsRobotButtonShowsConnectedLowBatteryOrDisconnected() {
        Robot robot = Robots.connect();
        View square = Robolectric.setupActivity(MainHome.class).findViewById(R.id.container);
        Robots.idle(10);
        assertEquals(R.drawable.robot_connect_ft, Robots.background(square, R.id.imgbtn_robot_state));
        robot.setBattery(5);
        // The longer idle gives the button time to follow a battery or connection change made on
        // the Robot object after the page is already showing.
        Robots.idle(2100);
        assertEquals(R.drawable.robot_lowbattery_ft, Robots.background(square, R.id.imgbtn_robot_state));
        robot.disconnect();
        Robots.idle(2100);
        assertEquals(R.drawable.robot_disconnect_ft, Robots.background(square, R.id.imgbtn_robot_state));
    }

    @Test
    public void noRobotScansForTheRobotOrOpensTheServicesHelpPageForTheCountry() throws Exception {
        NoRobotActivity activity = Robolectric.setupActivity(NoRobotActivity.class);
        click(activity.getWindow().getDecorView(), R.id.img_scan);
        assertEquals(RobotConnectedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        click(activity.getWindow().getDecorView(), R.id.btn_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), help.getComponent().getClassName());
        String url = help.getStringExtra("WEB_URL");
        // Only the ending is checked, so the test does not depend on the host part that the stub
        // server's address contributes.
        assertTrue(url, url.endsWith("/help/scan?country=US"));
        // Fetches the URL against the stub server and checks that an HTML page comes back. This
        // confirms the link is actually served, not just well formed.
        String page = new String(RequestClient.read(new URL(url).openStream()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<html"));
    }
}
