/*
 * Exercises ActionsOnLineActivity against the stub web service and the simulated robot. It covers
 * tabbed pages of online actions, paging on scroll, the search box, and downloading a row before
 * playing it. Rows load asynchronously, so every check first waits through awaitRows until the
 * visible page's adapter holds the expected number of items and row 0 is laid out. The helpers
 * always look up the list of the page the ViewPager currently shows, so they follow tab changes.
 */
package com.alderen.alpha1s.ui;

import static com.alderen.alpha1s.ui.Robots.await;
import static com.alderen.alpha1s.ui.Robots.click;
import static com.alderen.alpha1s.ui.Robots.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.storage.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.web.WebService;

@RunWith(RobolectricTestRunner.class)
public class ActionsOnLineActivityTest {

    private ActionsOnLineActivity activity;

    @Before
    public void open() {
        // The web stub must be running before the activity is set up, since the first page is
        // requested during setup.
        WebService.start();
        Robots.connect();
        activity = Robolectric.setupActivity(ActionsOnLineActivity.class);
    }

    private RecyclerView list() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_list);
        // getItem is expected to hand back the page's existing fragment, whose view holds the
        // RecyclerView.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return (RecyclerView) page.findViewById(R.id.recyclerview_actions);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for positions not currently bound to a
        // view, which is why callers wait for row 0.
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private void awaitRows(int count) {
        await(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == count);
        // Scrolling back to the top after a count change makes row 0 bound again, for example
        // after the scroll that loaded the second page.
        list().scrollToPosition(0);
        await(() -> row(0) != null);
    }

    @Test
    public void threeTabsEachPageInTheirActionsTheSearchFiltersTheVisibleOneAndBackCloses() {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Dance", tabs.getTabAt(1).getText().toString());
        awaitRows(6);
        assertEquals("Hello there", text(row(0), R.id.txt_action_name));
        // Scrolling 400 pixels down is expected to fetch the next page, growing the first tab from
        // 6 to 8 rows.
        list().scrollBy(0, 400);
        awaitRows(8);

        ((ViewPager) activity.findViewById(R.id.viewpager_list)).setCurrentItem(2);
        awaitRows(3);
        assertEquals("The fox and the grapes", text(row(0), R.id.txt_action_name));
        ((EditText) activity.findViewById(R.id.edt_search)).setText("LION");
        awaitRows(1);
        assertEquals("The lion and the mouse", text(row(0), R.id.txt_action_name));
        ((ViewPager) activity.findViewById(R.id.viewpager_list)).setCurrentItem(0);
        // Back on the first tab, with the search text still in place, 6 rows are expected.
        awaitRows(6);

        click(activity.getWindow().getDecorView(), R.id.txt_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRowDownloadsWithProgressAndPlaysOnceDownloaded() {
        ((ViewPager) activity.findViewById(R.id.viewpager_list)).setCurrentItem(2);
        awaitRows(3);
        click(row(0), R.id.img_state);
        RecyclerView list = list();
        // Forcing a measure and layout rebinds the rows, so the progress text set by the tap is
        // visible at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals("0%", text(row(0), R.id.txt_progress));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.txt_progress).getVisibility());
        // Completion is detected by the download appearing in the stored history and the row's
        // state icon switching to the play drawable. Only then does the next tap play instead of
        // download.
        await(() -> !LocalStore.readList(activity, LocalStore.DOWNLOAD_HISTORY, ActionRecordInfo.class).isEmpty() && row(0) != null
                && shadowOf(((ImageView) row(0).findViewById(R.id.img_state)).getDrawable()).getCreatedFromResId() == R.drawable.actionlib_item_play_icon);
        click(row(0), R.id.img_state);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActionActivity.class.getName(), play.getComponent().getClassName());
    }
}
