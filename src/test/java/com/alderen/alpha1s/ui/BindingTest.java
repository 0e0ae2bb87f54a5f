/*
 * Walks the account-to-robot binding flow against the stub web service. It covers sign-up or
 * sign-in leading to BindingActivity, that screen's scan, type-a-number and skip choices,
 * BindingByNumsActivity's toasts, and BindingPresenter's result codes reported through a
 * BindingView. The signed-in user lives in the shared AlphaApplication, so tests sign in first,
 * and the presenter and number screen act for whoever is current. Toasts are reset before each
 * submission so the awaited toast answers only that submission.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.presenter.BindingPresenter;
import com.alderen.alpha1s.ui.presenter.BindingView;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    /**
     * Robolectric's application object, from which the activities and the presenter take the
     * current user.
     */
    private final AlphaApplication app = (AlphaApplication) RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        WebService.start();
    }

    /** Signs Alice in from the start page's way in (no IS_LOGIN_SIGLE); returns the screen it goes on to. */
    private Intent signIn() {
        Activity login = Robots.signIn(new Intent(app, LoginActivity.class), "alice@example.com", "secret1");
        // Clearing the sign-in toast keeps it from being read as a later answer.
        ShadowToast.reset();
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Class name of the next activity started by the given one; the caller expects one to have
     * been started.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signingUpOrInGoesOnToBindingUnlessAScreenAskedForTheSignIn() {
        Activity signUp = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) signUp.findViewById(R.id.edt_account)).setText("carol@example.com");
        ((EditText) signUp.findViewById(R.id.edt_password)).setText("secret3");
        // Signing up finishes the register screen and goes on to BindingActivity.
        click(signUp.getWindow().getDecorView(), R.id.btn_login);
        await(() -> signUp.isFinishing());
        assertEquals(BindingActivity.class.getName(), started(signUp));
        ShadowToast.reset();
        // With IS_LOGIN_SIGLE set, sign-in only finishes and starts nothing, leaving control with
        // the screen that asked.
        Activity asked = Robots.signIn(new Intent(app, LoginActivity.class).putExtra("IS_LOGIN_SIGLE", true), "alice@example.com", "secret1");
        assertTrue(asked.isFinishing());
        assertNull(shadowOf(asked).getNextStartedActivity());
    }

    @Test
    public void bindingShowsTheUserScansOrTypesTheNumberOrSkips() {
        Intent next = signIn();
        assertEquals(BindingActivity.class.getName(), next.getComponent().getClassName());
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, next).setup().get();
        View root = binding.getWindow().getDecorView();
        assertEquals("Alice", text(root, R.id.txt_nick_name_head));
        ImageView head = (ImageView) binding.findViewById(R.id.img_head);
        // Waiting until the avatar bitmap is as wide as the ImageView's layout width shows the
        // downloaded head image was scaled to the view.
        await(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == head.getLayoutParams().width);

        click(root, R.id.btn_bind);
        ShadowActivity.IntentForResult scan = shadowOf(binding).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // CaptureActivity's content holds a container of buttons; its third child leads to typing
        // the number, as BindingByNumsActivity starting once the result reaches the binding screen
        // shows.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(2).performClick();
        assertTrue(capture.isFinishing());
        shadowOf(binding).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(BindingByNumsActivity.class.getName(), started(binding));

        // Skipping goes to ScanAlphaActivity and closes the binding screen.
        click(root, R.id.btn_not_bind);
        assertEquals(ScanAlphaActivity.class.getName(), started(binding));
        assertTrue(binding.isFinishing());
    }

    private static BindingByNumsActivity byNums() {
        return Robolectric.setupActivity(BindingByNumsActivity.class);
    }

    /** Types the serial and submits it; returns the toast that answers. */
    private static String submit(Activity screen, String serial) {
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.edt_nums_input)).setText(serial);
        click(screen.getWindow().getDecorView(), R.id.btn_submit);
        // Submission is answered asynchronously, so this waits for a toast before reading it.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bindingByNumberAsksForNineBindsAGoodSerialAndSaysWhatIsWrong() {
        signIn();
        BindingByNumsActivity screen = byNums();
        // Eight characters fail the length check; the next two serials are refused as invalid and
        // as already bound, and the screen stays open.
        assertEquals("请输入九位字符编号", submit(screen, "A1S00000"));
        assertEquals("该序列号无效", submit(screen, "A1S999999"));
        assertEquals("该设备已被绑定", submit(screen, "A1S000003"));
        assertFalse(screen.isFinishing());
        // A good serial toasts success, moves on to ScanAlphaActivity and finishes; binding it
        // again from a new screen is then refused as already bound.
        assertEquals("绑定成功！", submit(screen, "A1S000001"));
        assertEquals(ScanAlphaActivity.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
        assertEquals("该设备已被绑定", submit(byNums(), "A1S000001"));

        // With no user, the screen asks for sign-in instead of binding, and back still closes it.
        app.setUserInfo(null);
        BindingByNumsActivity out = byNums();
        assertEquals(app.getString(R.string.ui_action_need_login_title), submit(out, "A1S000002"));
        click(out.getWindow().getDecorView(), R.id.btn_back);
        assertTrue(out.isFinishing());
    }

    /** Records what the presenter reports. */
    private static class Reports implements BindingView {
        /**
         * Every onBindResult code in arrival order, while incomplete counts onNumsIncomplete
         * calls.
         */
        final List<Integer> results = new ArrayList<>();
        int incomplete;

        @Override
        public void onReadHeadImgFinish(boolean isResult, Bitmap bitmap) {
        }

        @Override
        public void onNumsIncomplete() {
            incomplete++;
        }

        @Override
        public void onBindResult(int result) {
            results.add(result);
        }
    }

    /**
     * Records the list size before the call, so the await waits for the answer to this call and
     * returns it rather than an earlier one.
     */
    private static int bind(BindingPresenter presenter, Reports reports, String serial) {
        int before = reports.results.size();
        presenter.bindDevice("", serial);
        await(() -> reports.results.size() > before);
        return reports.results.get(before);
    }

    @Test
    public void aSerialIsNineCharactersAndTheServiceAnswers0Then2002ToAnyoneAnd2001ForAnUnknownOne() {
        signIn();
        Reports reports = new Reports();
        BindingPresenter presenter = new BindingPresenter(app, reports);
        // Eight and ten characters are both reported as incomplete straight away and add no bind
        // result, which the final size of 3 confirms.
        presenter.bindDevice("", "A1S00000");
        presenter.bindDevice("", "A1S0000020");
        assertEquals(2, reports.incomplete);
        // The first binding of A1S000002 answers 0, and an unknown serial answers 2001.
        assertEquals(0, bind(presenter, reports, "A1S000002"));
        assertEquals(2001, bind(presenter, reports, "A1S00000X"));

        // After another user signs in, the same serial answers 2002; the presenter, built from the
        // application before this sign-in, acts for the new user.
        Robots.signIn(new Intent(app, LoginActivity.class), "+8613800000001", "secret2");
        assertEquals(2002, bind(presenter, reports, "A1S000002"));
        assertEquals(3, reports.results.size());
    }
}
