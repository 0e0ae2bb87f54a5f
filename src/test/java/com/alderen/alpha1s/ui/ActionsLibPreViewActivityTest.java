/*
 * Tests the action detail page ActionsLibPreViewActivity, opened with a JSON action id in
 * Action_key. It covers counts and state icons, video start by network type, comments, praise,
 * collect, download then play, sharing through each service, sign-in prompts, timer teardown on
 * destroy, and starts from a shared message. start() makes Wi-Fi the active network and clears the
 * static debounce timestamps, so taps are never ignored because of an earlier test. open() waits
 * until the view count is no longer "0" and no loading dialog is showing, which marks the detail
 * as loaded.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.ubtechinc.robot.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stub.share.SocialApp;
import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class ActionsLibPreViewActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Robot robot;

    @Before
    public void start() {
        WebService.start();
        robot = Robots.connect();
        // Wi-Fi is the default, so the video starts without asking unless a test switches to
        // mobile data.
        network(ConnectivityManager.TYPE_WIFI);
        // These timestamps are static and would otherwise carry over from test to test.
        for (String debounce : new String[]{"lastPraiseTime", "lastCollectTime", "lastPlayTime"}) {
            ReflectionHelpers.setStaticField(ActionsLibPreViewActivity.class, debounce, null);
        }
    }

    private void network(int type) {
        // The shadowed ConnectivityManager reports a connected network of the given type as the
        // active one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Intent detail(long id) {
        return new Intent(RuntimeEnvironment.getApplication(), ActionsLibPreViewActivity.class).putExtra("Action_key", "{\"actionId\":" + id + "}");
    }

    private static ActivityController<ActionsLibPreViewActivity> open(Intent intent) {
        ActivityController<ActionsLibPreViewActivity> page = Robolectric.buildActivity(ActionsLibPreViewActivity.class, intent).setup();
        // Both conditions are needed: the counts show the data arrived, and the dialog check shows
        // the loading screen is gone.
        await(() -> !"0".equals(text(screen(page.get()), R.id.txt_sees))
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        return page;
    }

    private static View screen(ActionsLibPreViewActivity page) {
        return page.getWindow().getDecorView();
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void answer(boolean confirm) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
    }

    private void signIn() {
        Robots.signIn(new Intent(app, LoginActivity.class).putExtra("IS_LOGIN_SIGLE", true), "alice@example.com", "secret1");
    }

    @Test
    public void aListRowOpensTheDetailWithItsCountsTypeAndDownloadedState() {
        ActionRecordInfo record = new ActionRecordInfo();
        record.action = new com.alderen.alpha1s.data.model.ActionInfo();
        record.action.actionId = 301;
        // 301 in the download history makes the detail show the downloaded icon.
        LocalStore.writeList(app, LocalStore.DOWNLOAD_HISTORY, Arrays.asList(record));
        ActionsLibActivity list = Robolectric.buildActivity(ActionsLibActivity.class, new Intent(app, ActionsLibActivity.class)
                .putExtra("Action_type_key", ActionsPresenter2.ActionLibType.Story_type)).create().get();
        await(() -> ((ListView) list.findViewById(R.id.lst_actions)).getAdapter().getCount() > 0);
        ((ListView) list.findViewById(R.id.lst_actions)).performItemClick(null, 0, 0);
        ActionsLibPreViewActivity page = open(shadowOf(list).getNextStartedActivity()).get();
        View detail = screen(page);
        assertEquals("The fox and the grapes", text(detail, R.id.txt_action_name));
        assertEquals("A fable, acted out", text(detail, R.id.txt_action_disc));
        assertEquals("0", text(detail, R.id.txt_praise));
        // Only a lower bound is checked for the view count.
        assertTrue(Long.parseLong(text(detail, R.id.txt_sees)) > 130);
        assertEquals(R.drawable.actionlib_sotry_icon_black, image(detail, R.id.img_type));
        assertEquals(R.drawable.action_lib_downloaded, image(detail, R.id.img_download));
        assertEquals(R.drawable.action_lib_collection, image(detail, R.id.img_collocation));
    }

    @Test
    public void theVideoPlaysOnWifiAsksFirstOnMobileDataAndSaysWhenThereIsNone() {
        network(ConnectivityManager.TYPE_MOBILE);
        ActionsLibPreViewActivity page = open(detail(201)).get();
        // On mobile data a confirm dialog comes first, and no video URI is set until it is
        // answered yes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        VideoView video = (VideoView) page.findViewById(R.id.vvw_main);
        assertEquals(null, shadowOf(video).getVideoURIString());
        answer(true);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/videos/disco.mp4"));

        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the URI is set without a dialog.
        video = (VideoView) open(detail(101)).get().findViewById(R.id.vvw_main);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/videos/hello_there.mp4"));

        // Action 102 has no video, so a toast says so.
        page = open(detail(102)).get();
        assertEquals(page.getString(R.string.ui_action_no_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsLoadAndANewOneMustBeShortAndNotEmpty() {
        signIn();
        ActionsLibPreViewActivity page = open(detail(101)).get();
        ListView comments = (ListView) page.findViewById(R.id.lst_comment);
        // Two comments are loaded and the newest is at position 0, labelled "2 F".
        assertEquals("2", text(screen(page), R.id.txt_comments));
        View newest = comments.getAdapter().getView(0, null, comments);
        assertEquals("Alice", text(newest, R.id.txt_user_name));
        assertEquals("2 F", text(newest, R.id.txt_user_index));
        assertEquals("2026-12-02 18:40", text(newest, R.id.txt_time));
        await(() -> ((ImageView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.img_user_head)).getDrawable() instanceof BitmapDrawable);

        EditText input = (EditText) page.findViewById(R.id.edt_comment);
        // An empty comment is refused with a toast.
        click(screen(page), R.id.txt_send_comment);
        assertEquals(page.getString(R.string.ui_action_no_common), ShadowToast.getTextOfLatestToast());
        // Seventy-one repeated characters are refused as too long.
        input.setText(new String(new char[71]).replace('\0', '好'));
        click(screen(page), R.id.txt_send_comment);
        assertEquals(page.getString(R.string.ui_about_feedback_input_too_long), ShadowToast.getTextOfLatestToast());
        input.setText("Lovely wave");
        click(screen(page), R.id.txt_send_comment);
        // A valid comment raises the count to 3, goes to the top of the list, and clears the
        // input.
        await(() -> "3".equals(text(screen(page), R.id.txt_comments)));
        assertEquals("Lovely wave", text(comments.getAdapter().getView(0, null, comments), R.id.txt_comment));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void praiseCountsOnceAndCollectFlipsTheIcon() {
        signIn();
        ActionsLibPreViewActivity page = open(detail(104)).get();
        // The first praise raises the count to 1 and switches the icon.
        click(screen(page), R.id.img_praise);
        await(() -> "1".equals(text(screen(page), R.id.txt_praise)));
        assertEquals(R.drawable.im_already_praise, image(screen(page), R.id.img_praise));
        // A second praise is refused with a toast instead of counting again.
        click(screen(page), R.id.img_praise);
        assertEquals(page.getString(R.string.ui_action_re_praise), ShadowToast.getTextOfLatestToast());

        click(screen(page), R.id.img_collocation);
        await(() -> image(screen(page), R.id.img_collocation) == R.drawable.action_lib_collected);
        // A freshly opened page for 104 still shows one praise, so the praise was kept by the
        // service and not only on the page.
        assertEquals("1", text(screen(open(detail(104)).get()), R.id.txt_praise));
    }

    @Test
    public void theDownloadIconDownloadsThenOpensThePlayList() {
        ActionsLibPreViewActivity page = open(detail(105)).get();
        // The download icon downloads the action, and the progress text ends on the complete
        // string.
        click(screen(page), R.id.img_download);
        await(() -> image(screen(page), R.id.img_download) == R.drawable.action_lib_downloaded);
        assertEquals(page.getString(R.string.ui_common_complete), text(screen(page), R.id.downloading_progress));
        click(screen(page), R.id.img_download);
        assertEquals(PlayActionActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // After the robot disconnects, the play tap only shows the connect-the-robot toast.
        robot.disconnect();
        click(screen(page), R.id.img_download);
        assertEquals(page.getString(R.string.ui_action_connect_robot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingGoesThroughEachServiceAndAnUnsharableActionSaysSo() {
        ActivityController<ActionsLibPreViewActivity> controller = open(detail(103));
        ActionsLibPreViewActivity page = controller.get();
        int[] buttons = {R.id.btn_to_qq, R.id.btn_to_qq_zone, R.id.btn_to_qq_weixin, R.id.btn_to_qq_weixin_pengyouquan, R.id.btn_to_face, R.id.btn_to_twitter};
        for (int button : buttons) {
            // Toasts are reset for each service, so a toast left from the previous one cannot
            // satisfy the check.
            ShadowToast.reset();
            click(screen(page), R.id.img_share);
            await(() -> page.findViewById(R.id.lay_share_to).getVisibility() == View.VISIBLE);
            click(screen(page), button);
            idle(10);
            assertEquals(page.getString(R.string.ui_action_share_success), ShadowToast.getTextOfLatestToast());
        }
        // Weibo sharing starts another activity, and its result comes back through newIntent.
        // After that the share panel is hidden.
        click(screen(page), R.id.btn_to_qq_weibo);
        controller.newIntent(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.ui_action_share_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.lay_share_to).getVisibility());

        // WeChat is marked not installed only for this tap and restored before the assertion, so a
        // failing check cannot leave it uninstalled for other tests.
        SocialApp.setInstalled(SocialApp.WECHAT, false);
        click(screen(page), R.id.btn_to_qq_weixin);
        SocialApp.setInstalled(SocialApp.WECHAT, true);
        assertEquals(page.getString(R.string.ui_action_share_no_wechat), ShadowToast.getTextOfLatestToast());

        // Sharing action 202 fails with the address-failure toast.
        ActionsLibPreViewActivity members = open(detail(202)).get();
        click(screen(members), R.id.img_share);
        await(() -> members.getString(R.string.ui_action_share_address_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anActionForSignedInUsersBringsTheLoginPrompt() {
        network(ConnectivityManager.TYPE_MOBILE);
        ActionsLibPreViewActivity page = open(detail(106)).get();
        // On mobile data the first dialog is the video prompt, answered no. The praise tap then
        // brings the sign-in dialog, and yes starts LoginActivity for a result.
        answer(false);
        click(screen(page), R.id.img_praise);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        answer(true);
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void leavingThePageEndsTheVideosProgressUpdates() {
        ActivityController<ActionsLibPreViewActivity> page = open(detail(101));
        VideoView video = (VideoView) page.get().findViewById(R.id.vvw_main);
        // Preparing the video creates progressTimer. Once the page is destroyed, that Timer is
        // cancelled, and java.util.Timer throws IllegalStateException on any schedule after
        // cancel.
        shadowOf(video).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        java.util.Timer progress = ReflectionHelpers.getField(page.get(), "progressTimer");
        page.pause().stop().destroy();
        org.junit.Assert.assertThrows(IllegalStateException.class, () -> progress.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void aSharedMessageStartKeepsThePageOrClosesIt() {
        // A start from a shared message shows a dialog. Yes keeps the page open and no finishes
        // it.
        Intent message = detail(107).putExtra("Start_type_key", ActionsPresenter2.PresenterType.message_type).putExtra("Action_message_key", "Look at this!");
        ActionsLibPreViewActivity page = Robolectric.buildActivity(ActionsLibPreViewActivity.class, message).setup().get();
        answer(true);
        assertFalse(page.isFinishing());
        page = Robolectric.buildActivity(ActionsLibPreViewActivity.class, message).setup().get();
        answer(false);
        assertTrue(page.isFinishing());
    }
}
