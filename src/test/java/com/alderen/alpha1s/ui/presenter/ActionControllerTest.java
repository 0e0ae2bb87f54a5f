/*
 * Robolectric tests of ActionController on its own, without a screen. connect clears robot and
 * controller state, connects the first scanned robot and builds a controller. Its listener is a
 * dynamic proxy that records every call in events, after which the robot's action list is read.
 * Each test drives the controller through doCommand, setCycleActions or renameAction and advances
 * the main looper with idle. It then checks the robot's playing action, the controller's state
 * getters and the last recorded event.
 */
package com.alderen.alpha1s.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.business.ActionPlayerStatus.PlayStatus;
import com.alderen.alpha1s.business.PlayConstants.PlayState;
import com.alderen.alpha1s.business.PlayConstants.PlaybackState;
import com.alderen.alpha1s.ui.presenter.ActionController.ActionCommand;
import com.alderen.alpha1s.ui.presenter.ActionController.ActionType;
import com.ubtechinc.robot.Robot;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionControllerTest {

    /**
     * Listener calls in order, each as the method name followed by Arrays.deepToString of its
     * arguments, so arrays and lists print their contents.
     */
    private final List<String> events = new ArrayList<>();
    private Robot robot;
    private ActionController controller;

    @Before
    public void connect() {
        Robot.factoryReset();
        ActionController.reset();
        Context app = RuntimeEnvironment.getApplication();
        ((AlphaApplication) app).connectRobot(Robot.scan().get(0).getMac());
        robot = ((AlphaApplication) app).getRobot();
        controller = new ActionController(app, (ActionPlayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ActionPlayListener.class}, (proxy, method, args) -> {
                    // Object methods are answered here so the controller can hash, compare or
                    // print the listener. Recorded instead, hashCode would return null for an int
                    // and the proxy would throw NullPointerException.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : method.getName().equals("equals") ? proxy == args[0] : "listener";
                    }
                    events.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
                    return null;
                }));
        // idle(0) runs what is already due on the main looper, so the action lists are filled
        // before any test reads them.
        controller.readActions();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void namesSplitByTheirMarkerAndShowWithoutIt() {
        // Names are grouped by marker: "#" marks dance, and no marker means custom, while All
        // holds all 20. displayName drops one leading marker only, so "%#Wave" keeps its "#".
        assertEquals(Arrays.asList("#Little Apple", "#Robot Dance"), controller.getActionsJson(ActionType.Dance_type));
        assertEquals(Arrays.asList("Kung fu"), controller.getActionsJson(ActionType.Custom_type));
        assertEquals(20, controller.getActionsJson(ActionType.All).size());
        assertEquals("Wave", ActionController.displayName("@Wave"));
        assertEquals("#Wave", ActionController.displayName("%#Wave"));
        assertEquals("Kung fu", ActionController.displayName("Kung fu"));
    }

    @Test
    public void aShownNamePlaysItsFileAndThePlayStateFollowsTheRobot() {
        // The shown name "Bow" with Base_type is mapped back to the file "@Bow" before the robot
        // plays it.
        controller.doCommand(ActionCommand.Do_play, "Bow", ActionType.Base_type);
        idle(0);
        assertEquals("@Bow", robot.getPlayingAction());
        assertEquals("Bow", controller.getCurrentActionName());
        controller.doCommand(ActionCommand.Do_pause_or_continue, "", null);
        idle(0);
        assertEquals(PlayState.action_pause, controller.getPlayState());
        assertEquals(PlayStatus.PAUSING, controller.getPlayerStatus());
        controller.doCommand(ActionCommand.Do_pause_or_continue, "", null);
        // After the resume, 2000 ms of looper time is enough for "@Bow" to end. The finish report
        // carries the played list, the playback mode and the shown name, and the current name is
        // cleared while the last name is kept.
        idle(2000);
        assertEquals(PlayState.action_finish, controller.getPlayState());
        assertEquals(PlayStatus.STOPING, controller.getPlayerStatus());
        assertEquals("", controller.getCurrentActionName());
        assertEquals("Bow", controller.getLastActionName());
        assertEquals("notePlayFinish[[@Bow], single_action, Bow]", events.get(events.size() - 1));
    }

    @Test
    public void aCycleLoopsItsListUntilAStopAndReportsTheCycleEnd() throws Exception {
        // The cycle list mixes marked and unmarked names, and the cycle count is its length, 2.
        controller.setCycleActions(new JSONArray("[\"@Bow\",\"Kung fu\"]"));
        idle(0);
        assertEquals(PlaybackState.cycle_action, controller.getPlaybackState());
        assertEquals(2, controller.getCycleCount());
        // With these timings "@Bow" has ended within 2000 ms, and "Kung fu" ends within 5000 ms
        // more, after which the list restarts.
        idle(2000);
        assertEquals("Kung fu", robot.getPlayingAction());
        idle(5000);
        assertEquals("@Bow", robot.getPlayingAction());
        // Stop reports the cycle end with the whole list and the name then playing, and it returns
        // to single_action with a count of 0.
        controller.doCommand(ActionCommand.Do_Stop, "", null);
        idle(0);
        assertEquals("notePlayFinish[[@Bow, Kung fu], cycle_action, Bow]", events.get(events.size() - 1));
        assertEquals(PlaybackState.single_action, controller.getPlaybackState());
        assertEquals(0, controller.getCycleCount());
    }

    @Test
    public void aRenameKeepsTheMarkerAndATakenNameIsRefused() {
        // Renames take the shown name and keep the stored marker. The rename to "Hello", a name
        // already in use, is refused, leaving "@Wave" and a noteChangeFinish event with false and
        // the failure string. The custom entry at index 8 stays unmarked.
        controller.renameAction("@Bow", ActionType.Base_type, "Greet");
        controller.renameAction("Kung fu", ActionType.Custom_type, "Karate");
        controller.renameAction("@Wave", ActionType.Base_type, "Hello");
        idle(0);
        assertEquals(Arrays.asList("@Hello", "@Wave", "@Greet", "@Push ups"), robot.readActionNames().subList(0, 4));
        assertEquals("Karate", robot.readActionNames().get(8));
        assertEquals("noteChangeFinish[false, " + RuntimeEnvironment.getApplication().getString(com.alderen.alpha1s.R.string.ui_action_change_failed) + "]",
                events.get(events.size() - 1));
    }
}
