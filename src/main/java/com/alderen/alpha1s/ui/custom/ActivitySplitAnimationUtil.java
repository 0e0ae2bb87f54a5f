/*
 * Opens a screen like a pair of doors. prepareAnimation turns off the window animation. animate
 * waits for layout, draws the content into a bitmap, hides the real page, and lays the top and
 * bottom halves of the picture over it. The two halves then slide apart, and the listener is told
 * when they stop. This code leaves the halves in the content view and the page invisible.
 */
package com.alderen.alpha1s.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Opens a screen like a pair of doors: its picture splits across the middle and the halves slide
 * off, up and down.
 */
public class ActivitySplitAnimationUtil {

    public interface SplitAnmiListener {
        void onAminFinish();
    }

    /** Before super.onCreate: the window opens without the system's own animation. */
    public static void prepareAnimation(Activity activity) {
        // 0 selects no window animation resource, so only the split is seen.
        activity.getWindow().setWindowAnimations(0);
    }

    /** Once the screen is laid out, splits it over durationMs, then tells the listener. */
    public static void animate(final Activity activity, final int durationMs, final SplitAnmiListener listener) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The post runs after the pending layout pass, so width and height are the real sizes.
        content.post(new Runnable() {
            @Override
            public void run() {
                int width = content.getWidth();
                int height = content.getHeight();
                // max keeps the bitmap at least 1 by 2, so createBitmap never gets a zero size and
                // each half has at least one row.
                Bitmap screen = Bitmap.createBitmap(Math.max(1, width), Math.max(2, height), Bitmap.Config.ARGB_8888);
                content.draw(new Canvas(screen));
                // The first child of the content view is the page that setContentView added.
                View page = content.getChildAt(0);
                // INVISIBLE keeps the page's space in the layout while the halves cover it.
                page.setVisibility(View.INVISIBLE);
                // With height 1281, the top half takes rows 0 to 639 (640 rows) and the bottom the
                // other 641, so an odd row goes to the bottom.
                ImageView top = half(content, Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight() / 2), Gravity.TOP);
                ImageView bottom = half(content, Bitmap.createBitmap(screen, 0, screen.getHeight() / 2, screen.getWidth(),
                        screen.getHeight() - screen.getHeight() / 2), Gravity.BOTTOM);
                AnimatorSet split = new AnimatorSet();
                // Each half moves by half the content height; with 1280, that is 640 up and 640
                // down, so both leave the screen.
                split.playTogether(ObjectAnimator.ofFloat(top, "translationY", 0, -height / 2f),
                        ObjectAnimator.ofFloat(bottom, "translationY", 0, height / 2f));
                split.setDuration(durationMs);
                split.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onAminFinish();
                    }
                });
                split.start();
            }
        });
    }

    private static ImageView half(ViewGroup content, Bitmap picture, int gravity) {
        ImageView half = new ImageView(content.getContext());
        half.setImageBitmap(picture);
        // The content view is a FrameLayout, so the gravity pins each half to its edge, and, added
        // after the page, they draw over it.
        content.addView(half, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return half;
    }
}
