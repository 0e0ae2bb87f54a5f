/*
 * Drives password recovery through FindPwdActivity against the stub WebService. Each test reaches
 * the screen through the sign-in page's forgot-password link, types into fields, clicks, and then
 * polls with Robots.await until a toast, a closed dialog or a new view appears. The email and
 * phone paths share one account step. The phone path then moves to a code step, whose send button
 * counts down in seconds and whose submit compares the typed code with the one the stub recorded
 * as sent. The private helpers build these states so that each test asserts one behaviour.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.fragment.FindPwdByPhoneFragment;
import com.ant.country.CountryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

    /**
     * The phone account in full international form. It is the number typed in codeStep under
     * China's code, and WebService.sentTo is keyed by it.
     */
    private static final String BO = "+8613800000001";
    /**
     * Resolves string resources so that toast text can be compared with the app's own messages.
     */
    private final AlphaApplication app = (AlphaApplication) RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Every screen here sends requests, so the stub server must be running before any activity
        // is built.
        WebService.start();
    }

    /** The sign-in page's "forgot password", with this account typed on it. */
    private ActivityController<FindPwdActivity> forgot(String account) {
        // The recovery screen is reached the way a user reaches it, so it receives whatever intent
        // LoginActivity builds for the typed account.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        click(login.getWindow().getDecorView(), R.id.txt_forget_pwd);
        // getNextStartedActivity pops the intent that LoginActivity started. Building from that
        // intent and calling setup runs FindPwdActivity through create, start and resume.
        return Robolectric.buildActivity(FindPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    private static View root(ActivityController<FindPwdActivity> screen) {
        return screen.get().getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Bo's phone number under China's code, on to the code step. */
    private ActivityController<FindPwdActivity> codeStep() {
        // With an empty account the phone form is shown, whereas with a typed email address the
        // country row is hidden instead.
        ActivityController<FindPwdActivity> screen = forgot("");
        View root = root(screen);
        type(root, R.id.edt_phone_num, "13800000001");
        click(root, R.id.btn_start_find);
        // txt_note is looked up until it can be found, which marks the switch from the account
        // step to the code step.
        await(() -> root.findViewById(R.id.txt_note) != null);
        return screen;
    }

    /** Clicks the view and waits for the toast with this text. */
    private void toast(View root, int id, int message) {
        // Resetting first stops a toast left over from an earlier step from satisfying the wait
        // below.
        ShadowToast.reset();
        click(root, id);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * This is the button label during the countdown; for example, resendIn(59) gives "Resend in
     * 59s".
     */
    private static String resendIn(int seconds) {
        return "Resend in " + seconds + "s";
    }

    @Test
    public void byEmailAKnownAddressGetsTheRecoveryAndAnUnknownOrEmptyOneIsRefused() {
        View root = root(forgot("alice@example.com"));
        // An email account opens the email form, so the country row is hidden.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.lay_contory).getVisibility());
        type(root, R.id.edt_email_address, "alice@example.com");
        click(root, R.id.btn_start_find);
        // The progress dialog closing marks the request as finished. The stub should then hold a
        // recovery message for the address, and no error toast should have appeared.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("password recovery", WebService.sentTo("alice@example.com"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // An unknown address and an empty one are each refused with their own message.
        type(root, R.id.edt_email_address, "nobody@example.com");
        toast(root, R.id.btn_start_find, R.string.ui_login_account_not_exsit);
        type(root, R.id.edt_email_address, "");
        toast(root, R.id.btn_start_find, R.string.ui_login_prompt_empty_username);
    }

    @Test
    public void byPhoneTheCountryPickedSetsTheCodeThatPrefixesTheNumber() {
        ActivityController<FindPwdActivity> screen = forgot("");
        View root = root(screen);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.edt_email_address).getVisibility());
        type(root, R.id.edt_phone_num, "13800000001");
        // Under the US code the same digits make a number the stub does not know, so the start
        // button toasts that the account does not exist.
        pick(screen, "United States");
        assertEquals("+1", text(root, R.id.txt_country_code));
        toast(root, R.id.btn_start_find, R.string.ui_login_account_not_exsit);
        pick(screen, "China");
        assertEquals("China", text(root, R.id.txt_country_num));
        click(root, R.id.btn_start_find);
        await(() -> root.findViewById(R.id.txt_note) != null);
        // The note shows the country code and the digits joined without the plus sign, so 86 and
        // 13800000001 give 8613800000001.
        assertEquals("A verification code will be sent to 8613800000001", text(root, R.id.txt_note));
    }

    @Test
    public void aRecreatedScreenStartsAgainAtTheAccountStep() {
        ActivityController<FindPwdActivity> screen = codeStep();
        // After recreation the account step's phone field and start button must work again, which
        // shows that the screen was not restored at the code step.
        screen.recreate();
        View root = root(screen);
        type(root, R.id.edt_phone_num, "13800000001");
        click(root, R.id.btn_start_find);
        await(() -> root.findViewById(R.id.txt_note) != null);
    }

    /** Opens the country picker from the account step and picks the country there. */
    private static void pick(ActivityController<FindPwdActivity> screen, String country) {
        click(root(screen), R.id.lay_contory);
        // The picker is started for a result. The test builds the picker from that same intent and
        // later hands its result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(CountryActivity.class.getName(), request.intent.getComponent().getClassName());
        CountryActivity picker = Robolectric.buildActivity(CountryActivity.class, request.intent).setup().get();
        // The picker's list is the first child of its content view. Any row whose text begins with
        // the country name and a space is clicked, so the last such click sets the result.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(country + " ")) {
                list.performItemClick(null, i, i);
            }
        }
        // receiveResult delivers the picker's result code and intent to FindPwdActivity, as
        // returning from the picker would.
        shadowOf(screen.get()).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void theCodeStepSendsACodeCountsDownAndTakesOnlyTheRightCode() {
        View root = root(codeStep());
        assertEquals("A verification code will be sent to 8613800000001", text(root, R.id.txt_note));
        // With no code typed, submit only toasts the code placeholder message.
        toast(root, R.id.btn_submit, R.string.ui_register_code_placeholder);

        click(root, R.id.btn_phone_verification_code);
        // Clicking send starts the countdown at 59, and the stub records the code sent to the
        // number.
        await(() -> text(root, R.id.btn_phone_verification_code).equals(resendIn(59)));
        String code = WebService.sentTo(BO);
        // A leading 0 turns the real code into a wrong code one digit longer, which must be
        // refused.
        type(root, R.id.edt_phone_verification_code, "0" + code);
        toast(root, R.id.btn_submit, R.string.ui_register_prompt_vertify_code_failed);

        ShadowToast.reset();
        type(root, R.id.edt_phone_verification_code, code);
        click(root, R.id.btn_submit);
        // With the right code, the stub's latest message to the number becomes the recovery text.
        await(() -> "password recovery".equals(WebService.sentTo(BO)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theButtonCountsDownAndAsksForAnotherCodeOnlyAtTheEnd() throws Exception {
        ActivityController<FindPwdActivity> screen = codeStep();
        View root = root(screen);
        click(root, R.id.btn_phone_verification_code);
        // The wait runs until 58 so that at least one tick has passed. A click during the count
        // must not request a new code, which is why the code is unchanged after 100 ms.
        await(() -> text(root, R.id.btn_phone_verification_code).equals(resendIn(58)));
        String first = WebService.sentTo(BO);
        click(root, R.id.btn_phone_verification_code);
        Robots.idle(100);
        assertEquals(first, WebService.sentTo(BO));

        // The count runs in real seconds on its timer: it goes on from 2 instead of waiting a minute.
        Field countdown = FindPwdByPhoneFragment.class.getDeclaredField("countdown");
        countdown.setAccessible(true);
        // The fragment sits in main_content. Setting its countdown field to 2 leaves only a couple
        // of ticks before the label returns to the get-code text.
        countdown.set(screen.get().getFragmentManager().findFragmentById(R.id.main_content), 2);
        await(() -> text(root, R.id.btn_phone_verification_code).equals(app.getString(R.string.ui_register_get_vertify_code)));
        click(root, R.id.btn_phone_verification_code);
        await(() -> text(root, R.id.btn_phone_verification_code).equals(resendIn(59)));
        // Once the count has ended, a click sends a fresh code, which differs from the first one.
        assertNotEquals(first, WebService.sentTo(BO));
    }

    @Test
    public void afterAPauseTheCountStartsOverAndAnotherCodeCanBeAskedFor() {
        ActivityController<FindPwdActivity> screen = codeStep();
        View root = root(screen);
        click(root, R.id.btn_phone_verification_code);
        await(() -> text(root, R.id.btn_phone_verification_code).equals(resendIn(59)));
        // A pause and resume are expected to drop the running count at once and show the get-code
        // label, after which a new count can start.
        screen.pause().resume();
        assertEquals(app.getString(R.string.ui_register_get_vertify_code), text(root, R.id.btn_phone_verification_code));
        click(root, R.id.btn_phone_verification_code);
        await(() -> text(root, R.id.btn_phone_verification_code).equals(resendIn(59)));
    }
}
