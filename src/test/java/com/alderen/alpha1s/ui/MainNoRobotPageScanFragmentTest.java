/*
 * Robolectric tests for the scan page of the home screen without a robot, and for the
 * LoadingDialog that covers a connect. Each test opens MainHomeActivity and switches it to the
 * scan page. It then scans with the simulated Robot, or taps a robot that was seeded into the
 * ROBOT_HISTORY list in LocalStore. Afterwards it checks the lists, the dialog, the application's
 * robot and the stored history. Robot.factoryReset() runs first so every test starts from the same
 * simulated robot.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.idle;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.bluetooth.connect.callback.ConnectCallback;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.fragment.MainNoRobotPageScanFragment;
import com.ubtechinc.robot.Robot;
import com.ubtechinc.robot.RobotInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class MainNoRobotPageScanFragmentTest {

    /**
     * A history entry whose MAC differs from the robot that Robot.scan() returns. The
     * failed-connect test relies on that difference.
     */
    private static final RobotInfo OTHER = new RobotInfo("Alpha1S_0000", "00:11:22:33:00:00");
    private final AlphaApplication app = (AlphaApplication) RuntimeEnvironment.getApplication();
    private MainHomeActivity home;

    @Before
    public void start() {
        // Resets the simulated robot so that a connection or setting left by an earlier test does
        // not decide this test's scan or connect.
        Robot.factoryReset();
    }

    /** The home screen without a robot, switched to its scan page. */
    private MainNoRobotPageScanFragment open() {
        home = Robolectric.setupActivity(MainHomeActivity.class);
        // Tapping the title is what switches the home screen to its scan page. The short idle lets
        // the switch run before the fragment is read from R.id.lay_page.
        click(home.getWindow().getDecorView(), R.id.txt_title_name);
        idle(10);
        return (MainNoRobotPageScanFragment) home.getFragmentManager().findFragmentById(R.id.lay_page);
    }

    private static ListView list(MainNoRobotPageScanFragment page, int id) {
        return (ListView) page.getView().findViewById(id);
    }

    /**
     * Builds the row straight from the adapter with no view to recycle. This works even though the
     * list was never laid out, and each call gets a fresh row.
     */
    private static View row(MainNoRobotPageScanFragment page, int listId, int position) {
        ListView list = list(page, listId);
        return list.getAdapter().getView(position, null, list);
    }

    private List<RobotInfo> history() {
        return LocalStore.readList(app, LocalStore.ROBOT_HISTORY, RobotInfo.class);
    }

    /**
     * Assumes the most recently shown dialog is the LoadingDialog; any other dialog fails the
     * cast.
     */
    private static LoadingDialog dialog() {
        return (LoadingDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aScanListsTheRobotAndConnectConnectsItBehindADialogAndKeepsIt() {
        MainNoRobotPageScanFragment page = open();
        View root = page.getView();
        GifDrawable gif = (GifDrawable) ((ImageView) root.findViewById(R.id.gif_scan_logo)).getDrawable();
        // Tapping the static logo starts the scan. The animated gif must be showing and running,
        // and the state text must switch to the scanning string.
        click(root, R.id.img_scan_logo);
        assertEquals(View.VISIBLE, root.findViewById(R.id.gif_scan_logo).getVisibility());
        assertTrue(gif.isRunning());
        assertEquals(home.getString(R.string.ui_scan_doing), text(root, R.id.txt_scan_state));

        // Once the scan has run, the single result row must carry the scanned robot's name and
        // MAC. The gif stops and the logo and the rescan text come back.
        idle(10);
        assertEquals(1, list(page, R.id.lst_robots_result).getCount());
        View found = row(page, R.id.lst_robots_result, 0);
        assertEquals(Robot.scan().get(0).getName(), text(found, R.id.txt_name));
        assertEquals(Robots.MAC, text(found, R.id.txt_mac));
        assertFalse(gif.isRunning());
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_scan_logo).getVisibility());
        assertEquals(home.getString(R.string.ui_scan_rescan), text(root, R.id.txt_scan_state));

        // Connecting shows the dialog first. After the connect, the application holds the robot,
        // the dialog is gone, the home activity finishes and the robot's MAC is stored in history.
        click(found, R.id.btn_conn);
        assertTrue(dialog().isShowing());
        idle(10);
        assertNotNull(app.getRobot());
        assertFalse(dialog().isShowing());
        assertTrue(home.isFinishing());
        assertEquals(Robots.MAC, history().get(0).getMac());
    }

    @Test
    public void theResultListGrowsToThreeRowsAtMost() {
        MainNoRobotPageScanFragment page = open();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Robots.MAC);
        ListView results = list(page, R.id.lst_robots_result);
        // onDevicesFound is called directly, so the list height can be checked without a scan.
        page.onDevicesFound(Collections.singletonList(device));
        int one = results.getLayoutParams().height;
        assertTrue(one > 0);
        page.onDevicesFound(Collections.nCopies(5, device));
        // The height stops at three rows plus the two dividers between them. For example, 60 px
        // rows and 2 px dividers give 3*60 + 2*2 = 184 px for five devices.
        assertEquals(3 * one + 2 * results.getDividerHeight(), results.getLayoutParams().height);
    }

    @Test
    public void aTapOnAPastRobotReconnectsItAndPutsItFirstOnce() {
        // History starts as [OTHER, scanned robot]. Rows follow that stored order.
        LocalStore.writeList(app, LocalStore.ROBOT_HISTORY, Arrays.asList(OTHER, Robot.scan().get(0)));
        MainNoRobotPageScanFragment page = open();
        ListView past = list(page, R.id.lst_robots_history);
        assertEquals(2, past.getCount());
        assertEquals(OTHER.getName(), text(row(page, R.id.lst_robots_history, 0), R.id.txt_name));
        assertEquals(Robots.MAC, text(row(page, R.id.lst_robots_history, 1), R.id.txt_mac));

        // A null view is enough for performItemClick. Position 1 is the scanned robot, the one
        // that can answer.
        past.performItemClick(null, 1, 1);
        assertTrue(dialog().isShowing());
        idle(10);
        assertNotNull(app.getRobot());
        assertTrue(home.isFinishing());
        List<String> macs = new ArrayList<>();
        for (RobotInfo robot : history()) {
            macs.add(robot.getMac());
        }
        // The reconnected robot moves to the front and appears only once: two entries before, two
        // entries after.
        assertEquals(Arrays.asList(Robots.MAC, OTHER.getMac()), macs);
    }

    @Test
    public void aRobotThatDoesNotAnswerIsAFailedConnect() {
        LocalStore.writeList(app, LocalStore.ROBOT_HISTORY, Collections.singletonList(OTHER));
        MainNoRobotPageScanFragment page = open();
        // OTHER is not the robot the simulation answers as, so the connect has to fail.
        list(page, R.id.lst_robots_history).performItemClick(null, 0, 0);
        idle(10);
        assertEquals(home.getString(R.string.ui_home_connect_failed), ShadowToast.getTextOfLatestToast());
        assertNull(app.getRobot());
        assertFalse(home.isFinishing());
        // A failed connect leaves history unchanged, at one entry, and keeps the home screen open.
        assertEquals(1, history().size());
    }

    @Test
    public void theDialogsTimeoutGivesTheConnectUp() {
        LocalStore.writeList(app, LocalStore.ROBOT_HISTORY, Collections.singletonList(Robot.scan().get(0)));
        MainNoRobotPageScanFragment page = open();
        list(page, R.id.lst_robots_history).performItemClick(null, 0, 0);
        // Fires the dialog's timeout by hand before any idle. The connect is then given up even
        // though this robot would have answered.
        dialog().connectCallback.onTimeout();
        idle(10);
        assertNull(app.getRobot());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aLoadingDialogTellsItsConnectCallbackWhenItsTimeoutElapses() {
        // The settings activity only hosts the dialog, and the empty ActionLoadCallback just
        // satisfies create.
        LoadingDialog dialog = LoadingDialog.create(Robolectric.setupActivity(SettingActivity.class), new ActionLoadCallback() {
        });
        final boolean[] timedOut = {false};
        dialog.connectCallback = new ConnectCallback() {
            @Override
            public void onTimeout() {
                timedOut[0] = true;
            }
        };
        // With a timeout of 7, the test expects no callback after 6990 ms of idle and a callback
        // after 10 ms more. This brackets the 7000 ms mark, and the dialog closes when the timeout
        // fires.
        dialog.setTimeout(true, 7);
        dialog.show();
        idle(6990);
        assertFalse(timedOut[0]);
        idle(10);
        assertTrue(timedOut[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theBottomBarShowsTheRobotPage() {
        MainNoRobotPageScanFragment page = open();
        // Tapping the bottom bar must hide the scan page, which is checked through the fragment's
        // hidden flag.
        click(page.getView(), R.id.lay_bottom);
        idle(10);
        assertTrue(page.isHidden());
    }
}
