/*
 * Exercises the collection page, which lists the actions the signed-in user has collected. Each
 * test first collects actions by tapping the collect icon on their detail pages. It then opens
 * ActionsColloActivity and waits for the list before checking row content, search filtering, and
 * the download-state values held in the adapter's item maps. Download state is seeded through
 * LocalStore's download history and ActionRepository's running list, both of which outlive a
 * single test.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.ui.presenter.ActionController.DownloadState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class ActionsColloActivityTest {

    /**
     * Application context shared by the intents and by LocalStore writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // Every test loads data from WebService and expects a connected robot, so both are set up
        // before any activity is built.
        WebService.start();
        Robots.connect();
    }

    /** Signs in as Bo and flips the collect icon of each action on its detail page. */
    private void signInAndCollect(long... ids) {
        Robots.signIn(new Intent(app, LoginActivity.class), "+8613800000001", "secret2");
        for (long id : ids) {
            ActionsLibPreViewActivity page = Robolectric.buildActivity(ActionsLibPreViewActivity.class,
                    new Intent(app, ActionsLibPreViewActivity.class).putExtra("Action_key", "{\"actionId\":" + id + "}")).setup().get();
            // A view count other than "0" is the sign that the detail has loaded; clicking earlier
            // would act on an action not yet fetched.
            await(() -> !"0".equals(text(page.getWindow().getDecorView(), R.id.txt_sees)));
            // The current icon resource is recorded so the wait below can tell when the collect
            // request has answered.
            int before = shadowOf(((ImageView) page.findViewById(R.id.img_collocation)).getDrawable()).getCreatedFromResId();
            // lastCollectTime is a static debounce timestamp. Clearing it lets a click in a later
            // loop pass, or in a later call, go through instead of being ignored as a repeat.
            ReflectionHelpers.setStaticField(ActionsLibPreViewActivity.class, "lastCollectTime", null);
            click(page.getWindow().getDecorView(), R.id.img_collocation);
            // The wait is for any change of icon, not a particular one, so the same helper
            // uncollects an already collected action; the second test relies on this for 302.
            await(() -> shadowOf(((ImageView) page.findViewById(R.id.img_collocation)).getDrawable()).getCreatedFromResId() != before);
        }
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lst_actions);
    }

    /**
     * This waits for at least one row, so it cannot be used where an empty list is expected.
     */
    private static Activity open() {
        Activity activity = Robolectric.setupActivity(ActionsColloActivity.class);
        await(() -> list(activity).getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Rows are maps keyed by strings such as map_val_action_name, so values are read by key and
     * cast by the caller.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(Activity activity, int position) {
        return (Map<String, Object>) list(activity).getAdapter().getItem(position);
    }

    @Test
    public void theCollectionListsItsActionsWithCoversAndTheSearchFiltersThem() {
        // Collecting 201 and 301 gives the two rows counted below.
        signInAndCollect(201, 301);
        Activity activity = open();
        assertEquals("My collection", text(activity.getWindow().getDecorView(), R.id.txt_title_name));
        assertEquals(2, list(activity).getAdapter().getCount());
        android.view.View dance = list(activity).getAdapter().getView(0, null, list(activity));
        assertEquals("Disco", text(dance, R.id.txt_action_name));
        assertEquals("Dance", text(dance, R.id.txt_type_des));
        assertEquals("00:45", text(dance, R.id.txt_time));
        assertEquals("A disco routine", text(dance, R.id.txt_disc));
        assertEquals("541", text(dance, R.id.txt_sees));
        // Covers load asynchronously; a BitmapDrawable on row 1 shows its image arrived.
        await(() -> ((ImageView) list(activity).getAdapter().getView(1, null, list(activity)).findViewById(R.id.action_logo)).getDrawable() instanceof BitmapDrawable);
        ((EditText) activity.findViewById(R.id.edt_search)).setText("FOX");
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    @Test
    public void rowsShowTheirDownloadStateAndARemovalReloadsTheList() {
        signInAndCollect(202, 302);
        // 302 written to the download history counts as finished, while 202 placed in
        // ActionRepository's running list counts as downloading.
        ActionRecordInfo record = new ActionRecordInfo();
        record.action = new ActionInfo();
        record.action.actionId = 302;
        LocalStore.writeList(app, LocalStore.DOWNLOAD_HISTORY, Arrays.asList(record));
        ActionInfo running = new ActionInfo();
        running.actionId = 202;
        ActionRepository.getInstance(app).getActions().add(running);
        ActionsColloActivity activity = (ActionsColloActivity) open();
        // Row 1 holds 302 and row 0 holds 202, as the state checks show.
        await(() -> item(activity, 1).get("map_val_action_download_state") == DownloadState.download_finish);
        assertEquals(DownloadState.downing, item(activity, 0).get("map_val_action_download_state"));
        // Progress given as int 40 is stored as a Double, so the wait compares with
        // Double.valueOf(40).
        activity.onReportProgress(running, 40);
        await(() -> Double.valueOf(40).equals(item(activity, 0).get("map_val_action_download_progress")));
        // ActionRepository is a singleton, so its running list is emptied to keep this entry out
        // of other tests.
        ActionRepository.getInstance(app).getActions().clear();

        // Collecting 302 again uncollects it, and the page already open reloads to the single
        // remaining row, Moonwalk.
        signInAndCollect(302);
        await(() -> list(activity).getAdapter().getCount() == 1);
        assertEquals("Moonwalk", item(activity, 0).get("map_val_action_name"));
    }

    @Test
    public void withoutASignedInUserThePageCloses() {
        // Nobody signs in here, so the page has no user and must finish by itself.
        Activity activity = Robolectric.setupActivity(ActionsColloActivity.class);
        await(activity::isFinishing);
    }
}
