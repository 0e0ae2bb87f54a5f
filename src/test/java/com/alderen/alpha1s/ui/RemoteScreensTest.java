/*
 * Robolectric tests of the remote-control screens for the dancer type, in landscape unless a test
 * sets other qualifiers. A screen is started either from dancer, which jumps straight to that
 * step, or from the intent the previous screen started, read through next. next checks the target
 * class and that REMOTE_TYPE was passed on. The chain covered runs from select to guide, guide to
 * info and info to the pad, and the turn-around screen also ends on the pad. connect leaves an
 * idle robot before each test.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.idle;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.presenter.RemotePresenter.RemoteType;
import com.ubtechinc.robot.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class RemoteScreensTest {

    private Robot robot;

    @Before
    public void connect() {
        robot = Robots.connect();
    }

    /**
     * Opens a screen at a given step as if it had been reached with the dancer type.
     */
    private static Intent dancer(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("REMOTE_TYPE", RemoteType.dancer_type);
    }

    /**
     * Each call takes one recorded start off the shadow's queue. With nothing started it gets
     * null, and getComponent throws NullPointerException.
     */
    private static Intent next(Activity activity, Class<? extends Activity> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertEquals(RemoteType.dancer_type, next.getSerializableExtra("REMOTE_TYPE"));
        return next;
    }

    @Test
    public void theTypeOpensItsGuideWhichPagesOnTapsAndStartsTheRemoteInfo() {
        Activity select = Robolectric.setupActivity(RemoteSelActivity.class);
        click(select.getWindow().getDecorView(), R.id.btn_remote_dancer);
        Activity intro = Robolectric.buildActivity(RemoteIntroduceActivity.class, next(select, RemoteIntroduceActivity.class)).setup().get();
        View guide = intro.getWindow().getDecorView();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.txt_model_note).getVisibility());
        // Four taps page the guide forward. After them the model note is hidden and the start-note
        // button is shown, and a fifth tap reveals the start button.
        for (int page = 1; page < 5; page++) {
            click(guide, R.id.img_note_main);
        }
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.txt_model_note).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_start_note).getVisibility());
        click(guide, R.id.img_note_main);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_start).getVisibility());

        // An action is left playing so that the null check below proves that starting the remote
        // stops it before the info screen opens.
        robot.play("#Little Apple");
        idle(10);
        click(guide, R.id.btn_start);
        idle(10);
        assertNull(robot.getPlayingAction());
        next(intro, RemoteInfoActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    @Config(qualifiers = "port")
    public void inPortraitTheGuidesStartButtonStillStartsTheRemoteInfo() {
        Activity intro = Robolectric.buildActivity(RemoteIntroduceActivity.class, dancer(RemoteIntroduceActivity.class)).setup().get();
        click(intro.getWindow().getDecorView(), R.id.btn_start);
        next(intro, RemoteInfoActivity.class);
    }

    @Test
    public void theInfoShowsEachButtonsActionAndStartOpensThePad() {
        Activity info = Robolectric.buildActivity(RemoteInfoActivity.class, dancer(RemoteInfoActivity.class)).setup().get();
        idle(10);
        View pad = info.getWindow().getDecorView();
        // Labels show action names without their marker ("Little Apple" for "#Little Apple"). The
        // middle-up slot holds the stop string from resources.
        assertEquals("Walk forward", text(pad, R.id.txt_do_up));
        assertEquals("Little Apple", text(pad, R.id.txt_do_1));
        assertEquals("Cheer", text(pad, R.id.txt_do_6));
        assertEquals(info.getString(R.string.ui_readback_stop), text(pad, R.id.txt_do_middle_up));
        click(pad, R.id.btn_start);
        next(info, _RemoteActivity.class);
    }

    @Test
    public void theTurnAroundSplitsThenOpensThePad() {
        Activity turn = Robolectric.buildActivity(RemoteTurnAroundActivity.class, dancer(RemoteTurnAroundActivity.class)).setup().get();
        // After 1600 ms of looper time, the content holds three children and the second has moved
        // up by half the content height (within one pixel). By then the pad has been started and
        // this screen is finishing.
        idle(1600);
        android.view.ViewGroup content = (android.view.ViewGroup) turn.findViewById(android.R.id.content);
        assertEquals(3, content.getChildCount());
        assertEquals(-content.getHeight() / 2f, content.getChildAt(1).getTranslationY(), 1);
        next(turn, _RemoteActivity.class);
        assertTrue(turn.isFinishing());
    }

    @Test
    public void aPadButtonPlaysItsActionOnTheRobot() {
        Activity remote = Robolectric.buildActivity(_RemoteActivity.class, dancer(_RemoteActivity.class)).setup().get();
        idle(10);
        View pad = remote.getWindow().getDecorView();
        assertEquals("Wave", text(pad, R.id.btn_do_3));
        click(pad, R.id.btn_do_3);
        idle(10);
        assertEquals("@Wave", robot.getPlayingAction());

        // Once disconnected, a pad tap only shows the connect-robot toast. It is read without
        // idle, so the toast is shown during the click itself.
        robot.disconnect();
        click(pad, R.id.btn_do_1);
        assertEquals(remote.getString(R.string.ui_action_connect_robot), ShadowToast.getTextOfLatestToast());
    }
}
