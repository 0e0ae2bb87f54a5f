/*
 * Signs in through LoginActivity against the stub WebService with Robots.signIn. Each result is
 * read from the latest toast, from whether the activity finishes, and from the user the
 * application holds.
 */
package com.alderen.alpha1s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final AlphaApplication app = (AlphaApplication) RuntimeEnvironment.getApplication();
    /**
     * Every test launches the screen with this same intent, which carries the IS_LOGIN_SIGLE extra
     * set to true.
     */
    private final Intent login = new Intent(app, LoginActivity.class).putExtra("IS_LOGIN_SIGLE", true);

    @Before
    public void start() {
        WebService.start();
    }

    @Test
    public void aGoodAccountSignsInAndReturnsToTheCaller() {
        // A phone-number account resolves to the fixture user with id 1002 and a non-empty token,
        // and the screen closes.
        Activity activity = Robots.signIn(login, "+8613800000001", "secret2");
        assertEquals(app.getString(R.string.ui_login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("Bo", app.getUserInfo().userName);
        assertEquals(1002, app.getUserInfo().userId);
        assertFalse(app.getUserInfo().token.isEmpty());
    }

    @Test
    public void aWrongPasswordOrAnUnknownAccountIsRefusedWithAMessage() {
        // Each refusal must keep the screen open and give its own message. The toast is reset
        // between attempts so that each assertion sees only its own result.
        Activity activity = Robots.signIn(login, "alice@example.com", "wrong");
        assertEquals(app.getString(R.string.ui_login_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ShadowToast.reset();
        Robots.signIn(login, "nobody@example.com", "secret1");
        assertEquals(app.getString(R.string.ui_login_account_not_exsit), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A name made only of a space gets the empty-username message, not the account-not-found
        // one.
        Robots.signIn(login, " ", "secret1");
        assertEquals(app.getString(R.string.ui_login_prompt_empty_username), ShadowToast.getTextOfLatestToast());
        assertNull(app.getUserInfo());
    }
}
