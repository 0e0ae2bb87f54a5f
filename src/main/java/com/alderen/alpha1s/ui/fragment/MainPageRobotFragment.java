/*
 * Robot home page fragment. It offers entries for the action library, remote control and action
 * creation, and shows a battery gauge. It registers itself with the shared ActionsPresenter as a
 * RobotStateListener in onResume and unregisters in onPause, so battery, charging and disconnect
 * callbacks only reach it while it is resumed. Of the two creation entries, one is for a connected
 * robot and one asks for confirmation first; onResume shows exactly one of them. Fragment
 * transition animations turn page switching off and back on through an optional
 * FragmentAnimListener.
 */
package com.alderen.alpha1s.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.analytics.EventTracker;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.connect.ConnectionState;
import com.alderen.alpha1s.ui.ActionsEditActivity;
import com.alderen.alpha1s.ui.ActionsLibMainActivity;
import com.alderen.alpha1s.ui.BaseActivity;
import com.alderen.alpha1s.ui.RemoteSelActivity;
import com.alderen.alpha1s.ui.presenter.ActionsConstants;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter;
import com.alderen.alpha1s.ui.presenter.RobotStateListener;
import com.alderen.alpha1s.utils.ActivityResultHandler;
import com.alderen.alpha1s.utils.DebugLog;

/**
 * Empty listener callbacks (lights, volume, head image) are events this page does not display.
 */
public class MainPageRobotFragment extends BaseFragment implements RobotStateListener {
    private View rootView;

    private ActionsPresenter presenter;

    // 表演
    private RelativeLayout actionsSquareLayout;

    // 遥控
    private RelativeLayout gamepadPlayLayout;

    // 连接状态 创作
    private RelativeLayout createConnectLayout;

    // 未连接 创作
    private RelativeLayout createUnconnectLayout;

    //电池视图
    private ImageView batteryImage;
    private View batteryView;
    private TextView batteryText;
    private Animation batteryLineAnim;
    /**
     * Pixel width of the bar at 100 percent. It is derived once in initViews and scaled by
     * updateBattery and noteCharging.
     */
    private int batteryFullWidth;

    private ImageView chargingImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's own layout_* attributes are not applied against the
        // container.
        rootView =  inflater.inflate(R.layout._fragment_main_page_robot,null);
        initViews();
        initListeners();
        return rootView;
    }

    /**
     * When the system re-creates the fragment it uses the no-arg constructor, so presenter stays
     * null; every use of presenter is therefore null-checked.
     */
    @SuppressLint("ValidFragment")
    public MainPageRobotFragment(ActionsPresenter presenter) {
        this.presenter = presenter;
    }

    public MainPageRobotFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if(presenter != null)
        {
            // Registration happens on every resume, paired with removeListener in onPause, so the
            // presenter never calls back into a paused fragment.
            presenter.addListener(this);
            presenter.start();
        }


        //更新连接状态
        if(((BaseActivity)getActivity()).isRobotConnected())
        {
            createConnectLayout.setVisibility(View.VISIBLE);
            createUnconnectLayout.setVisibility(View.GONE);
        }
        else
        {
            createConnectLayout.setVisibility(View.GONE);
            createUnconnectLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.Logger.log("MainPageRobotFragment", "jdoe-------------MainPageRobotFragment--onPause->");

        if(presenter != null)
            presenter.removeListener(this);
    }

    @Override
    protected void initViews() {

        actionsSquareLayout = (RelativeLayout) rootView.findViewById(R.id.rl_actions_square);
        gamepadPlayLayout = (RelativeLayout) rootView.findViewById(R.id.rl_gamepad_play);
        createConnectLayout = (RelativeLayout) rootView.findViewById(R.id.rl_actions_create_connect);
        createUnconnectLayout = (RelativeLayout) rootView.findViewById(R.id.rl_actions_create_unconnect);

        batteryView = rootView.findViewById(R.id.vwe_battery);
        batteryImage = (ImageView) rootView.findViewById(R.id.img_battery);
        batteryText = (TextView) rootView.findViewById(R.id.txt_battery);
        // This needs a fixed pixel width in the layout; match_parent or wrap_content would give a
        // negative number. For example, a 60 px container gives a 59 px full bar.
        batteryFullWidth = batteryView.getLayoutParams().width - 1;
        batteryLineAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.battery_line_anim);
        chargingImage = (ImageView) rootView.findViewById(R.id.img_charging);
    }

    @Override
    protected void initListeners() {

        //表演
        actionsSquareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getActivity(), ActionsLibMainActivity.class);
                getActivity().startActivity(intent);
                EventTracker.trackEvent(getActivity().getApplicationContext(), "ActionsLib");


            }
        });

        //遥控播放
        gamepadPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getActivity().startActivity(
                        new Intent().setClass(getActivity(), RemoteSelActivity.class));
                EventTracker.trackEvent(getActivity().getApplicationContext(), "GamePad");

            }
        });

        //创作_已连接
        createConnectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connection is checked again at click time because it may have dropped since
                // onResume chose this layout; if it has, the click does nothing.
                if(((BaseActivity)getActivity()).isRobotConnected())
                {
                    if(presenter != null)
                    {
                        // The presenter prepares a fresh action before the editor opens, and the
                        // StartTypeStr extra tells the editor to start in new-action mode.
                        presenter.prepareNewAction();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("StartTypeStr", ActionsConstants.StartTypeConstants.new_type);
                    intent.setClass(getActivity(), ActionsEditActivity.class);
                    getActivity().startActivity(intent);
                }

            }
        });

        //创作_未连接
        createUnconnectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // After the user confirms, this follows the same path as the connected entry,
                    // so creation can start without a robot.
                    ActivityResultHandler.showConfirm(getActivity(), new ActivityResultHandler.ConfirmCallback() {
                        @Override
                        public void onConfirm() {

                            if(presenter != null)
                            {
                                presenter.prepareNewAction();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("StartTypeStr", ActionsConstants.StartTypeConstants.new_type);
                            intent.setClass(getActivity(), ActionsEditActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
            }
        });

    }

    @Override
    public void noteLightOn() {

    }

    @Override
    public void noteLightOff() {

    }

    @Override
    public void noteCharging() {

        // Charging shows a full-width bar with the looping line animation and replaces the
        // percentage with the charging text. The next updateBattery call undoes all three changes.
        chargingImage.setVisibility(View.VISIBLE);
        // 启动电池动画
        ViewGroup.LayoutParams lp = batteryImage.getLayoutParams();
        lp.width = batteryFullWidth;
        batteryImage.setLayoutParams(lp);
        batteryImage.startAnimation(batteryLineAnim);
        batteryText.setText(getResources().getString(R.string.ui_home_charging));
    }

    @Override
    public void updateBattery(int power) {

       try
        {
            // The threshold is inclusive: 10 shows the low/red style and 11 shows the normal/blue
            // style.
            if(power <= 10)
            {
                // 小等于10，改变电池颜色
                batteryView.setBackgroundResource(R.drawable.main_home_battery_low);
                batteryImage.setBackgroundResource(R.drawable.main_home_battery_red);
            }
            else
            {
                // 大于10，恢复电池颜色
                batteryView.setBackgroundResource(R.drawable.main_home_battery_normal);
                batteryImage.setBackgroundResource(R.drawable.main_home_battery_blue);
            }

            chargingImage.setVisibility(View.INVISIBLE);
            batteryText.setText(power+"%");
            // This stops any charging animation that noteCharging started before the bar is
            // resized.
            batteryImage.clearAnimation();
            ViewGroup.LayoutParams lp = batteryImage.getLayoutParams();
            // Integer math, multiplied before dividing so precision isn't lost. For example, with
            // a full width of 59 and power 45: 59*45 = 2655, and 2655/100 = 26 px.
            lp.width = batteryFullWidth * power / 100;
            batteryImage.setLayoutParams(lp);
        }
        catch (Exception e)
        {
            // Any failure is printed and ignored, so the gauge may be left partly updated.
            e.printStackTrace();
        }


    }

    @Override
    public void noteDiscoonected() {

        // The global flag is checked so the fragment reacts only when the connection is really
        // down. It then shows a toast and closes the host activity, leaving the robot page.
        if(!ConnectionState.connected)
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.ui_home_conn_lost), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onNoteVol(int volume) {

    }

    @Override
    public void onNoteVolState(boolean isInMuteState) {

    }

    @Override
    public void onReadHeadImgFinish(boolean result, Bitmap bitmap) {

    }

    /**
     * The listener is optional; while it is null, transitions run without toggling page switching.
     */
    public void setListener(FragmentAnimListener listener) {
        this.listener = listener;
    }

    private FragmentAnimListener listener;

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator anim = null;
        // A nextAnim of 0 means no animator resource was requested, so null is returned and no
        // custom animator is used.
        if (nextAnim == 0)
            return null;

        anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        // Page switching is blocked for the length of the transition and re-enabled when it ends,
        // so the user cannot swipe mid-animation.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null)
                    listener.disablePageSwitch();

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null)
                    listener.enablePageSwitch();
            }
        });
        return anim;
    }

}
