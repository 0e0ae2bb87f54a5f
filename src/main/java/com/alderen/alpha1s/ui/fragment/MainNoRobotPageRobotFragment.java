/*
 * Home page shown while no robot is connected. Its actions square opens ActionsLibMainActivity and
 * records an "ActionsLib" event, the scan icon launches ScanActivity, and the gamepad and create
 * entries only show a toast asking the user to connect a robot. While a fragment transition
 * animates, the optional FragmentAnimListener is told to block page switching, and switching is
 * allowed again when the animation ends.
 */
package com.alderen.alpha1s.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tracking.analytics.EventTracker;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.ActionsLibMainActivity;
import com.alderen.alpha1s.ui.ScanActivity;
import com.alderen.alpha1s.utils.DebugLog.Logger;

public class MainNoRobotPageRobotFragment extends BaseFragment {
    private View rootView;
    private ImageView scanButton;
    private RelativeLayout actionsSquareLayout;
    private RelativeLayout gamepadPlayLayout;
    private RelativeLayout createUnconnectLayout;
    /**
     * Optional and set by the host through setListener; every use checks it for null, so the
     * fragment works without one.
     */
    private FragmentAnimListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("MainNoRobotPageRobotFragment", "lihai-------------MainNoRobotPageRobotFragment--onCreateView-->");
        rootView = inflater.inflate(R.layout._fragment_no_robot_main_page_robot, null);
        initViews();
        initListeners();
        return rootView;
    }

    public void setListener(FragmentAnimListener listener) {
        this.listener = listener;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // A zero nextAnim means no animator resource was given for this transition, so there is
        // nothing to load or watch.
        if (nextAnim == 0)
            return null;
        else {
            Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            // Switching is turned off at the start and back on at the end. A host that relies on
            // this must have set the listener before the transition starts.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (MainNoRobotPageRobotFragment.this.listener != null)
                        MainNoRobotPageRobotFragment.this.listener.disablePageSwitch();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (MainNoRobotPageRobotFragment.this.listener != null)
                        MainNoRobotPageRobotFragment.this.listener.enablePageSwitch();
                }
            });
            return animator;
        }
    }

    @Override
    protected void initViews() {
        scanButton = rootView.findViewById(R.id.img_scan);
        actionsSquareLayout = rootView.findViewById(R.id.rl_actions_square);
        gamepadPlayLayout = rootView.findViewById(R.id.rl_gamepad_play);
        createUnconnectLayout = rootView.findViewById(R.id.rl_actions_create_unconnect);
    }

    @Override
    protected void initListeners() {
        // One listener is shared by the two entries that need a connected robot, so both show the
        // same prompt.
        View.OnClickListener noticeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ui_action_connect_robot), 500).show();
            }
        };
        gamepadPlayLayout.setOnClickListener(noticeListener);
        createUnconnectLayout.setOnClickListener(noticeListener);

        actionsSquareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActionsLibMainActivity.class);
                getActivity().startActivity(intent);
                //统计动作库功能点--start
                EventTracker.trackEvent(getActivity().getApplicationContext(),
                        "ActionsLib");
                //统计动作库功能点--end
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10086 is the request code for this launch; any handling of the result is up to
                // code outside this fragment.
                ScanActivity.launch(getActivity(),10086);
            }
        });
    }
}
