/*
 * Shows one pager page per data item, each built by a holder from the caller's creator, under a
 * row of dot images pinned bottom-right. A page-change listener repaints the dots on every page
 * switch, whether it comes from a swipe, the timer or setcurrentitem. setPages and
 * setPageIndicator each rebuild the dots, so they may be called in either order; dots appear only
 * once data and at least two drawables are both set. The timer is a self-reposting Runnable on a
 * main-looper Handler that runs until stopTurning.
 */
package com.alderen.alpha1s.library.UbtBanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alderen.alpha1s.library.UbtBanner.holder.BannerHolder;
import com.alderen.alpha1s.library.UbtBanner.holder.BannerHolderCreator;
import com.alderen.alpha1s.library.UbtBanner.listener.OnBannerItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: a pager with one page per data item, a row of dots at the bottom that marks the
 * current page, and an optional timer that turns to the next page.
 *
 * @param <T> the type of each page's data
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /** Where the row of dots sits along the bottom edge. */
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    /** ViewPager that ignores the user's swipes while manual paging is off. */
    public static class BannerViewPager extends ViewPager {

        /**
         * Read directly by setManualPageable; when false both touch methods return false, so
         * swipes fall through to the parent while setCurrentItem calls still turn pages.
         */
        private boolean pageable = true;

        public BannerViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return pageable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return pageable && super.onTouchEvent(ev);
        }
    }

    private final BannerViewPager viewPager;
    private final LinearLayout indicatorRow;
    /**
     * Bound to the main looper, so the turn runnable always runs on the UI thread, where the pager
     * may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> data = new ArrayList<T>();
    private final List<ImageView> dots = new ArrayList<ImageView>();
    private int[] indicatorDrawables;
    private OnBannerItemClickListener itemClickListener;
    private long turningMs;

    private final Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            int count = data.size();
            if (count > 0) {
                // From the last page it wraps to the first: with 3 items on page 2, (2 + 1) % 3
                // gives 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // Reposts even when there is no data, so the timer keeps going until stopTurning
            // removes it.
            handler.postDelayed(this, turningMs);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        // The pager fills the whole banner; the dot row, added after it, draws over its bottom
        // edge.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorRow = new LinearLayout(context);
        indicatorRow.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        indicatorRow.setPadding(pad, pad, pad, pad);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.addRule(ALIGN_PARENT_BOTTOM);
        // Bottom-right is the default place; setPageIndicatorAlign clears the right rule to center
        // the row.
        rowParams.addRule(ALIGN_PARENT_RIGHT);
        addView(indicatorRow, rowParams);
        // Keeps the highlighted dot in step with every page change, however it was caused.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /** Makes one page per item of data, each built by a holder from creator. */
    public ConvenientBanner<T> setPages(final BannerHolderCreator creator, List<T> data) {
        // The items are copied, so later changes to the caller's list do not reach the pager; null
        // data gives no pages.
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        // A fresh adapter on each call makes the pager drop its old pages and rebuild them from
        // the new data.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ConvenientBanner.this.data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, final int position) {
                Context context = container.getContext();
                // A new holder is made for each instantiated page, so a page that leaves and
                // re-enters the pager's kept range gets a new holder; the creator must return a
                // BannerHolder or this cast throws.
                BannerHolder holder = (BannerHolder) creator.createHolder();
                View page = holder.createView(context);
                holder.updateView(context, position, ConvenientBanner.this.data.get(position));
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // position is the captured data index, so the listener gets the item's
                            // place in the list given to setPages.
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Rebuilt after the adapter so that the dot count matches the new data.
        buildDots();
        return this;
    }

    /** drawables[0] marks the other pages, drawables[1] the current page. */
    public ConvenientBanner<T> setPageIndicator(int[] drawables) {
        // Fewer than two entries leave the dot row empty.
        indicatorDrawables = drawables;
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams rowParams = (LayoutParams) indicatorRow.getLayoutParams();
        if (align == PageIndicatorAlign.CENTER_HORIZONTAL) {
            // Passing 0 removes the right-alignment rule; a null align leaves the row where it
            // was.
            rowParams.addRule(ALIGN_PARENT_RIGHT, 0);
            rowParams.addRule(CENTER_HORIZONTAL);
        }
        // Setting the params again makes the layout apply the changed rules.
        indicatorRow.setLayoutParams(rowParams);
        return this;
    }

    /** Shows the next page every ms, restarting the timer if it already runs. */
    public void startTurning(long ms) {
        // Removing first keeps a single pending turn, so repeated calls never stack timers.
        handler.removeCallbacks(turnRunnable);
        turningMs = ms;
        handler.postDelayed(turnRunnable, ms);
    }

    public void stopTurning() {
        handler.removeCallbacks(turnRunnable);
    }

    public void setOnItemClickListener(OnBannerItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Whether the user may swipe between pages by hand. */
    public void setManualPageable(boolean pageable) {
        viewPager.pageable = pageable;
    }

    /** Shows page index, wrapped round into 0..count-1. */
    public void setcurrentitem(int index) {
        int count = data.size();
        if (count > 0) {
            // The double modulo maps negatives too: with 4 items, -1 gives ((-1 % 4) + 4) % 4 = 3,
            // and 5 gives 1. Nothing happens with no data.
            viewPager.setCurrentItem(((index % count) + count) % count);
        }
    }

    public BannerViewPager getViewPager() {
        return viewPager;
    }

    private void buildDots() {
        indicatorRow.removeAllViews();
        dots.clear();
        // Both drawables are needed, since selectDot indexes [0] and [1].
        if (indicatorDrawables == null || indicatorDrawables.length < 2) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicatorRow.addView(dot, params);
            dots.add(dot);
        }
        // Marks the page the pager is on now, so a rebuild keeps the highlight in place.
        selectDot(viewPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // The current position gets drawables[1] and the rest get drawables[0]: with 4 dots
            // and position 2, only the third dot is highlighted.
            dots.get(i).setImageResource(indicatorDrawables[i == position ? 1 : 0]);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels: at density 2.0, dp(8) gives 16; at 1.5, dp(3) gives 4.5, rounded
        // to 5.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
