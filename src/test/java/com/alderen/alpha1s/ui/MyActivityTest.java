/*
 * Robolectric tests for the "my" page MyActivity, using the stub WebService for collections and
 * messages. Each test checks the page either signed out, or after signing in through LoginActivity
 * with the Robots helper. Locally stored created actions, downloads and collections are seeded
 * before the page is built, and the page is then expected to show them as counts. Row taps are
 * checked by reading the next started intent, reduced to a short class name plus any type extra.
 * The dots for unread messages and for settings are checked both before and after they are
 * visited.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.net.http.request.RequestClient;
import com.alderen.alpha1s.net.http.request.RequestParams;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @Before
    public void start() {
        WebService.start();
    }

    private static void signIn() {
        // Signs in through LoginActivity with the IS_LOGIN_SIGLE extra set, so the rest of the
        // test runs as a signed-in user.
        Robots.signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("IS_LOGIN_SIGLE", true), "alice@example.com", "secret1");
    }

    private static String next(MyActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Reduces the intent to its short class name, with " " and the int type extra appended
        // when present. For example, a MyActionsActivity start with type 3 gives
        // ".ui.MyActionsActivity 3".
        return next.getComponent().getShortClassName() + (next.hasExtra("type") ? " " + next.getIntExtra("type", 0) : "");
    }

    @Test
    public void theHeaderShowsTheUserOrTheLoginPromptWithTheCountsAndTheDots() throws Exception {
        MyActivity out = Robolectric.setupActivity(MyActivity.class);
        View root = out.getWindow().getDecorView();
        // Signed out, the header shows the red login prompt with an empty download count, and the
        // settings dot is visible.
        assertEquals("Click to log in", text(root, R.id.tv_name));
        assertEquals(Color.RED, ((TextView) root.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals("", text(root, R.id.tv_download_num));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_setting_state).getVisibility());

        signIn();
        // Seeds two created actions and one download, which are expected to show as the counts "2"
        // and "1".
        LocalStore.writeList(out, LocalStore.NEW_ACTIONS, Arrays.asList(new NewActionInfo(), new NewActionInfo()));
        LocalStore.writeList(out, LocalStore.DOWNLOAD_HISTORY, Arrays.asList(new ActionRecordInfo()));
        // Adds one collection on the stub server. Waiting up to five seconds on the request's
        // future makes sure it is stored before the page asks for the count.
        RequestClient.request(0, RequestParams.getUrl(ApiPath.collect_add),
                RequestParams.buildParams(new String[]{"101"}, ApiPath.collect_add, out), (ok, result, id) -> {
                }).get(5, TimeUnit.SECONDS);

        // A fresh activity is built after signing in, so the header is filled from the signed-in
        // state.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity in = controller.get();
        View page = in.getWindow().getDecorView();
        assertEquals("Alice", text(page, R.id.tv_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_right_arrow).getVisibility());
        // The collected count and the message dot arrive after a server round trip, so both are
        // awaited rather than read at once.
        await(() -> text(page, R.id.tv_collected_num).equals("1"));
        assertEquals("2", text(page, R.id.tv_created_num));
        assertEquals("1", text(page, R.id.tv_download_num));
        await(() -> page.findViewById(R.id.iv_point).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_message_state).getVisibility());

        click(page, R.id.rl_receive_msg);
        // Visiting the settings row clears its dot at once. The message dots only clear after the
        // pause, stop, restart, start and resume cycle.
        click(page, R.id.rl_setting);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_setting_state).getVisibility());
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, page.findViewById(R.id.iv_point).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_message_state).getVisibility());
    }

    @Test
    public void aMessageNewerThanTheLastSeenShowsTheDotAgainAfterTheyWereRead() {
        signIn();
        com.alderen.alpha1s.ui.presenter.ActionsPresenter messages = new com.alderen.alpha1s.ui.presenter.ActionsPresenter(
                Robolectric.setupActivity(SettingActivity.class));
        // Marks messages read with "1" as the last seen id. The page still shows the dot, because
        // after loading the stored last id is "3", which is newer.
        messages.saveLastMessageId("1");
        messages.markMessagesRead();
        MyActivity activity = Robolectric.setupActivity(MyActivity.class);
        View page = activity.getWindow().getDecorView();
        await(() -> page.findViewById(R.id.iv_point).getVisibility() == View.VISIBLE);
        assertEquals("3", messages.getLastMessageId());
    }

    @Test
    public void theRowsOpenTheirPagesWhenSignedInTheLoginWhenNotAndSayWhenTheRobotHasNoCard() {
        MyActivity out = Robolectric.setupActivity(MyActivity.class);
        View root = out.getWindow().getDecorView();
        // Signed out, a protected row leads to LoginActivity, while settings opens without signing
        // in.
        click(root, R.id.rl_created_action);
        assertEquals(".ui.LoginActivity", next(out));
        click(root, R.id.rl_setting);
        assertEquals(".ui.SettingActivity", next(out));

        signIn();
        MyActivity in = Robolectric.setupActivity(MyActivity.class);
        View page = in.getWindow().getDecorView();
        int[] rows = {R.id.rl_my_info, R.id.rl_receive_msg, R.id.rl_created_action, R.id.rl_download_action, R.id.rl_collected_action};
        StringBuilder opened = new StringBuilder();
        for (int row : rows) {
            click(page, row);
            opened.append(next(in)).append(", ");
        }
        // Downloads, collections and created actions share MyActionsActivity and differ only by
        // the type extra: 1, 2 and 3 respectively.
        assertEquals(".ui.PrivateInfoShowActivity, .ui.MessageActivity, .ui.MyActionsActivity 3, .ui.MyActionsActivity 1, .ui.MyActionsActivity 2, ",
                opened.toString());

        // With a robot connected but no card inserted, the download row shows a toast and starts
        // nothing.
        Robots.connect().setCardInserted(false);
        MyActivity noCard = Robolectric.setupActivity(MyActivity.class);
        click(noCard.getWindow().getDecorView(), R.id.rl_download_action);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ui_remote_synchoronize_no_sd), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(noCard).getNextStartedActivity() == null);
    }
}
