/*
 * Wires up a two-panel control strip inside a given view, where a main panel and a "more" panel
 * swap places through an out-then-in animation pair. Both click listeners capture the same two
 * layouts and the context, so initCtrlAmin must be called once the view holding lay_ctrl and
 * lay_ctrl_more has been inflated. Opening plays the out animation on the main panel, and only in
 * its end callback reveals the more panel and animates it in. Closing mirrors this with the two
 * panels reversed.
 */
package com.alderen.alpha1s.ui.custom;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alderen.alpha1s.R;

public class CommonCtrl {
    /**
     * 入口点击动画
     */
    public static void initCtrlAmin(View view, final Context mContext) {
        final LinearLayout lay_ctrl = (LinearLayout) view.findViewById(R.id.lay_ctrl);
        final LinearLayout lay_ctrl_more = (LinearLayout) view.findViewById(R.id.lay_ctrl_more);
        // btn_more is looked up inside lay_ctrl and the close control inside lay_ctrl_more, so
        // each layout must contain its own control or setOnClickListener is called on null.
        Button btn_more = (Button) lay_ctrl.findViewById(R.id.btn_more);
        RelativeLayout btn_close = (RelativeLayout) lay_ctrl_more.findViewById(R.id.lay_ctrl_more_close);

        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The more panel is made invisible first so it does not show during the main
                // panel's exit. Clearing both animations drops any transition still attached from
                // an earlier tap before a new one is set.
                lay_ctrl_more.setVisibility(View.INVISIBLE);
                lay_ctrl_more.clearAnimation();
                lay_ctrl.clearAnimation();

                Animation ctrlAmin = AnimationUtils.loadAnimation(mContext, R.anim.ctrl_main_anim_out);
                ctrlAmin.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Visibility is swapped only after the exit animation has finished, so the
                        // main panel stays visible for its whole exit. The entry animation is a
                        // freshly loaded instance.
                        lay_ctrl_more.setVisibility(View.VISIBLE);
                        lay_ctrl.setVisibility(View.INVISIBLE);
                        Animation ctrlAmin = AnimationUtils.loadAnimation(mContext, R.anim.ctrl_main_anim_in);
                        lay_ctrl_more.setAnimation(ctrlAmin);
                    }
                });
                lay_ctrl.setAnimation(ctrlAmin);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing does not hide the more panel up front, because the exit animation runs
                // on that panel itself.
                lay_ctrl_more.clearAnimation();
                lay_ctrl.clearAnimation();

                Animation ctrlAmin = AnimationUtils.loadAnimation(mContext, R.anim.ctrl_main_anim_out);
                ctrlAmin.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE here, unlike the INVISIBLE used when opening, also releases the
                        // more panel's layout space once it is closed.
                        lay_ctrl_more.setVisibility(View.GONE);
                        lay_ctrl.setVisibility(View.VISIBLE);

                        Animation ctrlAmin = AnimationUtils.loadAnimation(mContext, R.anim.ctrl_main_anim_in);
                        lay_ctrl.setAnimation(ctrlAmin);
                    }
                });
                lay_ctrl_more.setAnimation(ctrlAmin);
            }
        });
    }
}
