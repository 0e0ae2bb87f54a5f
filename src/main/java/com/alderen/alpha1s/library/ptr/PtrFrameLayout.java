/*
 * Tracks one offset in pixels, zero when the header is hidden, and moves header and content
 * together by it: onLayout places both from offset, and setOffset shifts them by the change
 * between layouts. Touches pass to the children until a move qualifies as a downward pull. Then
 * the frame intercepts, pullTo follows the finger, and up or cancel calls release, which either
 * starts a refresh or slides back. A ValueAnimator drives every motion not made by the finger, one
 * at a time.
 */
package com.alderen.alpha1s.library.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh frame: its one content child fills it and a header waits just above, out of
 * sight. Dragging down while the handler allows it pulls both down by half the drag; releasing
 * past the header's height starts a refresh, which lasts until {@link #refreshComplete()}.
 */
public class PtrFrameLayout extends ViewGroup {

    private static final int SLIDE_MS = 300;

    /**
     * The smallest move, in pixels, that counts as a drag on this device.
     */
    private final int touchSlop;
    private View header;
    private PtrHandler ptrHandler;
    private boolean keepHeaderWhenRefresh = true;
    private boolean disableWhenHorizontalMove;
    private boolean pullToRefresh;
    private boolean refreshing;
    private boolean dragging;
    /**
     * Set when a gesture goes mostly sideways; it holds until the next ACTION_DOWN.
     */
    private boolean horizontalLock;
    private float downX;
    private float downY;
    /**
     * The offset when the drag began, so a drag that catches the header mid-slide continues from
     * where it was.
     */
    private int dragBaseOffset;
    private int offset;
    private ValueAnimator slide;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts view above the content as the header, replacing any earlier one. */
    protected void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        if (view != null) {
            if (view.getLayoutParams() == null) {
                // Defaults the height to WRAP_CONTENT, because onMeasure reads the header's layout
                // params.
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else {
                addView(view);
            }
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    /** Whether the header stays shown while a refresh runs. */
    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    /** When true, a drag that goes mostly sideways is left to the children for its whole length. */
    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    /** When true, the refresh starts as soon as the pull passes the header's height, before the release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /** Ends the refresh and slides the header away. */
    public void refreshComplete() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        // If a drag is under way, the slide back is left to that drag's release.
        if (!dragging) {
            slideTo(0);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = content();
        int width;
        int height;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
            height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
            // The second, exact measure makes the content fill the frame's final size.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }
        if (header != null) {
            // Full width; the height follows the header's own params, capped at the frame's
            // height: a fixed 96 px gives exactly 96, while WRAP_CONTENT gives at most the frame's
            // height.
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0,
                            header.getLayoutParams().height));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (header != null) {
            // The header's bottom meets the content's top at offset, so at 0 it lies wholly above
            // the frame.
            header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        }
        View content = content();
        if (content != null) {
            content.layout(0, offset, width, offset + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down is never intercepted, so children always see the start of a gesture.
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging || tryStartDrag(ev)) {
                    // Once a drag starts the frame takes the gesture; later events go to
                    // onTouchEvent and the children get ACTION_CANCEL.
                    pullTo(ev);
                    return true;
                }
                return false;
            default:
                // Up and cancel are claimed only while dragging.
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || tryStartDrag(ev)) {
                    pullTo(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        // Always true, so the frame keeps receiving a gesture that no child took.
        return true;
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        horizontalLock = false;
    }

    /** Starts a drag when ev moved down past the slop, more down than sideways, and the handler agrees. */
    private boolean tryStartDrag(MotionEvent ev) {
        // No new drag starts while refreshing or sideways-locked, or before a handler, header and
        // content exist.
        if (horizontalLock || refreshing || ptrHandler == null || header == null || content() == null) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = ev.getY() - downY;
        // With a slop of 16, dx 30 and dy 10 lock the gesture sideways; without this option a
        // sideways move just fails and is tested again on the next move.
        if (disableWhenHorizontalMove && dx > touchSlop && dx > Math.abs(dy)) {
            horizontalLock = true;
            return false;
        }
        // dy is signed, so only downward moves count: dx 5 and dy 20 start a drag if the handler
        // agrees.
        if (dy > touchSlop && dy > dx && ptrHandler.checkCanDoRefresh(this, content(), header)) {
            if (slide != null) {
                // Stops a running slide so it does not fight the finger.
                slide.cancel();
            }
            dragging = true;
            dragBaseOffset = offset;
            return true;
        }
        return false;
    }

    private void pullTo(MotionEvent ev) {
        // Half the finger's travel since ACTION_DOWN, slop included, and never below 0: from downY
        // 100 to 300 with a base of 0 gives 100.
        setOffset(Math.max(0, dragBaseOffset + (int) ((ev.getY() - downY) / 2)));
        // With pullToRefresh on, reaching the header's height ends the drag and starts the refresh
        // at once.
        if (pullToRefresh && header.getHeight() > 0 && offset >= header.getHeight()) {
            dragging = false;
            release();
        }
    }

    private void release() {
        int threshold = header.getHeight();
        // A header that has not been laid out has height 0 and never starts a refresh.
        if (threshold > 0 && offset >= threshold && !refreshing) {
            refreshing = true;
            // With the header kept, it settles fully shown at its own height; otherwise the
            // refresh runs with the header hidden.
            slideTo(keepHeaderWhenRefresh ? threshold : 0);
            if (ptrHandler != null) {
                ptrHandler.onRefreshBegin(this);
            }
        } else {
            slideTo(0);
        }
    }

    private void slideTo(int target) {
        if (slide != null) {
            slide.cancel();
            slide = null;
        }
        // Skips the animation when offset is already at target, leaving slide null.
        if (offset == target) {
            return;
        }
        slide = ValueAnimator.ofInt(offset, target).setDuration(SLIDE_MS);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        slide.start();
    }

    private void setOffset(int value) {
        // Moves the children by the change instead of relaying out; onLayout places them from the
        // same offset, so the two agree.
        int delta = value - offset;
        if (delta == 0) {
            return;
        }
        offset = value;
        if (header != null) {
            header.offsetTopAndBottom(delta);
        }
        View content = content();
        if (content != null) {
            content.offsetTopAndBottom(delta);
        }
        invalidate();
    }

    /** The first child that is not the header. */
    private View content() {
        // Children after the first non-header one are never measured or laid out here.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) {
                return child;
            }
        }
        return null;
    }
}
