/*
 * Checks MainActivity22's translucent action bar and pull-to-zoom header. Scrolling
 * TranslucentScrollView makes the bar more opaque and shows its title past a point. A downward
 * drag at the top stretches the header, which returns to its height after release.
 */
package com.alderen.alpha1s.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.custom.TranslucentActionBar1;
import com.alderen.alpha1s.ui.custom.TranslucentScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity22Test {

    @Test
    public void titleShowsOnceTheBarTurnsOpaqueAndHeaderZoomsWhenPulled() {
        MainActivity22 activity = Robolectric.setupActivity(MainActivity22.class);
        TranslucentActionBar1 bar = (TranslucentActionBar1) activity.findViewById(R.id.actionbar);
        TranslucentScrollView scroll = (TranslucentScrollView) activity.findViewById(R.id.pullzoom_scrollview);
        View header = activity.findViewById(R.id.lay_header);
        assertEquals("个人中心", bar.tvTitle.getText().toString());

        // range is the scroll distance between the header's bottom and the bar's. At 40/255 of it
        // the title stays hidden; at half of it the title shows and the background's alpha is
        // above 48.
        int range = header.getHeight() - bar.getHeight();
        scroll.scrollTo(0, range * 40 / 255);
        assertEquals(View.GONE, bar.tvTitle.getVisibility());
        scroll.scrollTo(0, range / 2);
        assertEquals(View.VISIBLE, bar.tvTitle.getVisibility());
        assertTrue(bar.getBackground().getAlpha() > 48);
        scroll.scrollTo(0, 0);
        assertEquals(View.GONE, bar.tvTitle.getVisibility());

        int height = header.getHeight();
        long now = SystemClock.uptimeMillis();
        // All events share one timestamp. The first move of 20 px starts the drag, and the second
        // pulls a further 200 px.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 120, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 320, 0));
        // Idling the main looper lets the stretched layout apply before the header height is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(header.getHeight() > height);
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 320, 0));
        // A second of looper time lets the header shrink back to its starting height.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(height, header.getHeight());
    }
}
