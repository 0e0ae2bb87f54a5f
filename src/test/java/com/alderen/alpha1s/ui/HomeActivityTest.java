/*
 * Covers the welcome screen and what it leads to: the banner's timed and arrow-driven paging, the
 * activities started by each button, the scan prompt, and registration against the stub
 * WebService. Activities are built with Robolectric and clicked through Robots.click. Their
 * launches are read back from the shadow's queue of started intents, and Robots.idle advances the
 * scheduler to test timing.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.library.UbtBanner.ConvenientBanner;
import com.tracking.analytics.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final AlphaApplication app = (AlphaApplication) RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        WebService.start();
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static int page(Activity home) {
        // Returns the 0-based page currently showing in the banner's ViewPager.
        return ((ConvenientBanner) home.findViewById(R.id.convenientBanner)).getViewPager().getCurrentItem();
    }

    /** The screen that the activity started last, by its class. */
    private static String started(Activity activity) {
        // Pops the latest started intent, so that consecutive calls see consecutive launches. If
        // nothing was started, the call fails on a null intent.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theBannerTurnsEveryThreeSeconds() {
        HomeActivity home = home();
        assertEquals(0, page(home));
        // At 2900 ms the banner is still short of its three-second period, and 200 ms more passes
        // it. With three pages, the third turn wraps from 2 back to 0.
        idle(2900);
        assertEquals(0, page(home));
        idle(200);
        assertEquals(1, page(home));
        idle(3000);
        assertEquals(2, page(home));
        idle(3000);
        assertEquals(0, page(home));
    }

    @Test
    public void theLeftArrowTurnsForwardAndTheRightBackWrappingAtTheEnds() {
        HomeActivity home = home();
        View root = home.getWindow().getDecorView();
        // The left arrow steps forward (0 to 1) and the right arrow steps back. Right from 0 wraps
        // to 2, and left from 2 wraps to 0.
        click(root, R.id.switch_left);
        assertEquals(1, page(home));
        click(root, R.id.switch_right);
        assertEquals(0, page(home));
        click(root, R.id.switch_right);
        assertEquals(2, page(home));
        click(root, R.id.switch_left);
        assertEquals(0, page(home));
    }

    @Test
    public void registerLoginAndTryItOpenTheirScreens() {
        HomeActivity home = home();
        View root = home.getWindow().getDecorView();
        click(root, R.id.btn_register);
        assertEquals(RegisterActivity.class.getName(), started(home));
        click(root, R.id.txt_login);
        assertEquals(LoginActivity.class.getName(), started(home));
        click(root, R.id.btn_experience);
        assertEquals(MainHomeActivity.class.getName(), started(home));
        // Try-it must be tracked, with LoginByQuickPlay as the last event recorded.
        List<String> events = EventTracker.events();
        assertEquals("LoginByQuickPlay", events.get(events.size() - 1));
    }

    @Test
    public void theScanPromptOpensTheHomeAtOnceItsLogoTheScanAndIgnoreTheHomeAndCloses() {
        ScanAlphaActivity prompt = Robolectric.buildActivity(ScanAlphaActivity.class).setup().get();
        // The prompt starts the home screen as soon as it is created, before any click.
        assertEquals(MainHomeActivity.class.getName(), started(prompt));
        View root = prompt.getWindow().getDecorView();
        click(root, R.id.img_scan_logo_blue);
        Intent scan = shadowOf(prompt).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // Opening the scanner from the logo leaves the prompt open underneath it.
        assertFalse(prompt.isFinishing());
        ScanActivity scanning = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        ((android.widget.ListView) scanning.findViewById(R.id.lst_items)).performItemClick(null, 0, 0);
        assertTrue(scanning.isFinishing());
        click(root, R.id.btn_ignore);
        // Ignore starts the home screen again and closes the prompt.
        assertEquals(MainHomeActivity.class.getName(), started(prompt));
        assertTrue(prompt.isFinishing());
    }

    private static Activity signUp(String account, String password) {
        Activity activity = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.edt_account)).setText(account);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        click(activity.getWindow().getDecorView(), R.id.btn_login);
        // The toast marks the stub server's answer; its text tells success from refusal.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void registerSignsANewUserUpAndIn() {
        Activity activity = signUp("carol@example.com", "secret3");
        assertEquals(app.getString(R.string.ui_login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("carol@example.com", app.getUserInfo().userName);
        assertFalse(app.getUserInfo().token.isEmpty());
        // Clearing the session and signing in again shows that the new account and its password
        // were stored by the stub.
        app.setUserInfo(null);
        ShadowToast.reset();
        Robots.signIn(new Intent(app, LoginActivity.class), "carol@example.com", "secret3");
        assertEquals("carol@example.com", app.getUserInfo().userName);
    }

    @Test
    public void aTakenAccountIsRefusedWithAMessage() {
        // An address that already has an account is refused. The screen stays open and no user is
        // set.
        Activity activity = signUp("alice@example.com", "other");
        assertEquals(app.getString(R.string.ui_register_account_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(app.getUserInfo());
    }
}
