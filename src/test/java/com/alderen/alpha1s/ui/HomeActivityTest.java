package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final AlphaApplication app = (AlphaApplication) RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        WebService.start();
    }

    private static Activity signUp(String account, String password) {
        Activity activity = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.edt_account)).setText(account);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        click(activity.getWindow().getDecorView(), R.id.btn_login);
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
        app.setUserInfo(null);
        ShadowToast.reset();
        Robots.signIn(new Intent(app, LoginActivity.class), "carol@example.com", "secret3");
        assertEquals("carol@example.com", app.getUserInfo().userName);
    }

    @Test
    public void aTakenAccountIsRefusedWithAMessage() {
        Activity activity = signUp("alice@example.com", "other");
        assertEquals(app.getString(R.string.ui_register_account_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(app.getUserInfo());
    }
}
