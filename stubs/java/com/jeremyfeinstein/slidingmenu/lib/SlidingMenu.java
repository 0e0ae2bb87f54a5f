package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry here serves: a menu that lies over the
 * left of the activity's content, hidden until showMenu; a touch beside it hides it again. It
 * takes only the members the home screens call; its menu opens from the left, on a tap.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final View shadow;
    private int behindWidth = LayoutParams.WRAP_CONTENT;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        shadow = new View(context);
        behind.setVisibility(GONE);
        shadow.setVisibility(GONE);
    }

    /** Only LEFT: the menu opens from the left. */
    public void setMode(int mode) {
    }

    /** Only TOUCHMODE_FULLSCREEN: a touch anywhere beside the open menu closes it. */
    public void setTouchModeAbove(int mode) {
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
    }

    /** Puts the activity's content inside this frame, with the menu over it. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored here, and the content is always moved as with SLIDING_CONTENT;
        // SlidingMenu's SLIDING_WINDOW would take the window's decor view instead.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
    }

    public void setShadowDrawable(int drawableId) {
        shadow.setBackgroundResource(drawableId);
    }

    /** The shadow lies along the menu's right edge. */
    public void setShadowWidth(int width) {
        // Here this needs attachToActivity, which gives the shadow its layout params, and
        // setBehindWidth to come first; SlidingMenu takes these calls in any order.
        LayoutParams params = (LayoutParams) shadow.getLayoutParams();
        params.width = width;
        params.leftMargin = behindWidth;
        shadow.setLayoutParams(params);
    }

    public void showMenu() {
        behind.setVisibility(VISIBLE);
        shadow.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (behind.getVisibility() == VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > behind.getWidth()) {
            behind.setVisibility(GONE);
            shadow.setVisibility(GONE);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
