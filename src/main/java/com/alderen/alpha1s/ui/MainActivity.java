/*
 * Runs the home screen: a left sliding menu holds the user header and shortcuts, and one content
 * container alternates between a robot page and a scan page. onCreate builds the ActionsPresenter
 * and the views and puts the robot page in place. Every onResume looks up the header views in the
 * menu again and attaches all click listeners, so the views must be bound before the listeners.
 * The robot and scan fragments get this activity as their listener, which lets them call
 * toggleScanPage and the disable/enable pair that gates it through pageSwitchEnabled. The
 * presenter reports back through onReadHeadImgFinish and onReadUnReadRecords.
 */
package com.alderen.alpha1s.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.HeadImgCallback;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.model.MessageInfo;
import com.alderen.alpha1s.ui.listener.HeadImageListener;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter;
import com.alderen.alpha1s.ui.custom.RoundImageView;
import com.alderen.alpha1s.ui.fragment.FragmentAnimListener;
import com.alderen.alpha1s.ui.fragment.MainPageRobotFragment;
import com.alderen.alpha1s.ui.fragment.MainPageScanFragment;

import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements HeadImgCallback, HeadImageListener, FragmentAnimListener {

    private ImageButton btnShowLeft;
    private ImageView imgUnread;
    private ImageView btnMessage;
    private TextView titleName;

    private SlidingMenu slidingMenu;
    private RoundImageView imgHead;

    private TextView txtNickName;
    private ImageView imgNewLeft;
    private ImageView imgUseSettings;
    private RelativeLayout layMyActions;
    private RelativeLayout laySetting;
    private RelativeLayout layAbout;

    private ImageView imgLineSpiTitle;
    private MainPageRobotFragment robotFragment;
    private MainPageScanFragment scanFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * True while the container shows the robot page; toggleScanPage flips it, and onBackAction
     * passes the back action on only while it is true.
     */
    private boolean isRobotPage = true;

    /**
     * Static, so the time of the last back press outlives a single instance of this activity
     * within the same process; it stays null until the first press.
     */
    private static Date lastBackPressTime = null;


    /**
     * Cleared by disablePageSwitch and set by enablePageSwitch; while it is false, toggleScanPage
     * does nothing.
     */
    private boolean pageSwitchEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The presenter must exist before initViews, which hands it to the robot fragment.
        presenter = new ActionsPresenter(this);
        initViews();

    }



    @Override
    protected void onResume() {
        super.onResume();
        ((ActionsPresenter)presenter).setCallback((HeadImgCallback)this);
        titleName.setText(((ActionsPresenter)presenter).getTitleText());
        // The menu views come from the layout given to slidingMenu.setMenu. After attachToActivity
        // they sit in the same window, so they are looked up from the menu's root view.
        bindHeaderViews(slidingMenu.getRootView());
        // Must run after bindHeaderViews, because it attaches listeners to the header fields that
        // call assigns; on the first resume those fields are still null. Listeners are set again
        // on every resume, and each one replaces the previous listener on the same view.
        initListeners();
    }

    @Override
    public void onReadHeadImgFinish(boolean readFinish, Bitmap bitmap) {
        // readFinish is not checked; the bitmap is shown as delivered.
        imgHead.setImageBitmap(bitmap);
    }



    /**
     * Looks up the menu's header views and fills them from the current state. Both badges are
     * hidden when the presenter reports no setting update. The name shows the logged-in user or a
     * login prompt. This method only ever hides the badges and never shows them, so a hidden badge
     * stays hidden for that view.
     */
    private void bindHeaderViews(View root){
        imgHead = (RoundImageView)root.findViewById(R.id.img_head);
        imgNewLeft = (ImageView)root.findViewById(R.id.img_new_left);
        if (!((ActionsPresenter)presenter).hasSettingUpdate()){
            imgNewLeft.setVisibility(View.GONE);
        }

        imgUseSettings = (ImageView)root.findViewById(R.id.img_use_settings);
        if (!(((ActionsPresenter)presenter).hasSettingUpdate())){
            imgUseSettings.setVisibility(View.GONE);
        }

        txtNickName = (TextView)root.findViewById(R.id.txt_nick_name_head);
        // With user info present, the head image read starts with the view's current height and
        // width; the bitmap comes back in onReadHeadImgFinish.
        if (((AlphaApplication)getApplication()).getUserInfo() != null){
            txtNickName.setText(((AlphaApplication)getApplication()).getUserInfo().userName);
            ((ActionsPresenter)presenter).readHeadImage(imgHead.getHeight(), imgHead.getWidth());
        }else {
            // When nobody is logged in, a string looked up by name takes the place of the user
            // name.
            txtNickName.setText(getStringByName("ui_leftmenu_click_to_login"));
        }

        layMyActions = (RelativeLayout)root.findViewById(R.id.lay_my_actions);
        layAbout = (RelativeLayout)root.findViewById(R.id.lay_about);
        laySetting = (RelativeLayout)root.findViewById(R.id.lay_setting);
    }



    @Override
    protected void initViews() {

        titleName = (TextView)findViewById(R.id.txt_title_name);

        btnShowLeft = (ImageButton)findViewById(R.id.btn_show_left);

        // The menu is built once per instance; the null check stops a second call from attaching
        // another menu.
        if (slidingMenu == null){
            slidingMenu = new SlidingMenu(this);
            slidingMenu.setMode(SlidingMenu.LEFT);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            // The menu width is 275 passed through DensityUtils.dip2px.
            slidingMenu.setBehindWidth(DensityUtils.dip2px(this, 275));
            slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
            slidingMenu.setMenu(R.layout._layout_left_page);
            slidingMenu.setShadowDrawable(R.drawable.home_shadow);
            slidingMenu.setShadowWidth(20);
        }

        btnMessage = (ImageButton)findViewById(R.id.btn_message);
        imgUnread = (ImageView)findViewById(R.id.img_unread);

        imgLineSpiTitle = (ImageView)findViewById(R.id.img_line_spi_title);
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        robotFragment = new MainPageRobotFragment((ActionsPresenter)presenter);
        robotFragment.setListener(this);
        fragmentTransaction = fragmentManager.beginTransaction();
        // If the container already holds a fragment, such as one restored from savedInstanceState,
        // it is replaced; otherwise the robot page is added to the empty container.
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.lay_page); 
        if (currentFragment == null){  
            fragmentTransaction.add(R.id.lay_page, robotFragment); 
        } else {  
            fragmentTransaction.replace(R.id.lay_page, robotFragment); 
        }  
        fragmentTransaction.commit();
    }

    @Override
    protected void initListeners() {
        View.OnClickListener headerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes to PrivateInfoShowActivity; otherwise LoginActivity starts
                // with the IS_LOGIN_SIGLE extra set to true.
                if (((ActionsPresenter)presenter).getUserInfo() != null){
                    startActivity(new Intent().setClass(MainActivity.this, PrivateInfoShowActivity.class));
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("IS_LOGIN_SIGLE", true);
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        };
        txtNickName.setOnClickListener(headerClickListener);
        imgHead.setOnClickListener(headerClickListener);

        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(MainActivity.this, MessageActivity.class));
            }
        });

        btnShowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingMenu.showMenu();
                // Opening the menu also hides the new-item badge next to the menu button.
                imgNewLeft.setVisibility(View.GONE);
            }
        });

        View.OnClickListener pageSlideListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleScanPage();
            }
        };

        // Tapping either the title or the line image beside it switches between the robot and scan
        // pages.
        titleName.setOnClickListener(pageSlideListener);
        imgLineSpiTitle.setOnClickListener(pageSlideListener);

        layMyActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(MainActivity.this, MyActionsActivity.class));
            }
        });

        laySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings badge is hidden as the settings screen opens.
                imgUseSettings.setVisibility(View.GONE);
                startActivity(new Intent().setClass(MainActivity.this, SettingActivity.class));
            }
        });

        layAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClass(MainActivity.this, AboutUsActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is handled here; every other key goes to the
        // superclass. For example, the first press finds lastBackPressTime null and uses 1000,
        // which is not below 1000, so a toast is shown. A second press 600 ms later gives 600 and
        // exits through exitApp(true). A press 1500 ms later shows the toast again.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                Date currentTime = new Date(System.currentTimeMillis());
                float timeDifference = lastBackPressTime != null ?
                        (float) (currentTime.getTime() - lastBackPressTime.getTime()) : 1000;

                if (timeDifference < 1000) {
                    //一秒内再次按返回键则退出
                    ((AlphaApplication)getApplication()).exitApp(true);
                }else {
                    showToast("ui_home_exit");
                }
                // Every back press records its time and returns true, so the default back handling
                // never runs for it.
                lastBackPressTime = currentTime;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackAction() {
        // On the scan page the back action is swallowed.
        if (isRobotPage){
            super.onBackAction();
        }
    }

    @Override
    protected void onDestroy() {
        slidingMenu = null;
        super.onDestroy();
    }

    @Override
    public void onLoginChanged() {}

    @Override
    public void onLogoutChanged() {}

    @Override
    public void onReadMessages(boolean messageLoadFinish, String erroDes, List<MessageInfo> messageInfoList, int noteType) {}

    @Override
    public void onReadUnReadRecords(List<Long> unreadIds) {
        // Any id above zero means something is unread. For example, [0, 3] stops at 3 and shows
        // the dot, while an empty list leaves isAllRead true and hides it.
        boolean isAllRead = true;
        for (int i = 0; i < unreadIds.size(); i ++){
            if (unreadIds.get(i) > 0){
                isAllRead = false;
                break;
            }
        }

        // The visibility change is posted through handler instead of being made here, so it runs
        // on that handler's thread; the final copy lets the Runnable read the result.
        final boolean hideUnread = isAllRead;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hideUnread){
                    imgUnread.setVisibility(View.GONE);
                }else {
                    imgUnread.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void toggleScanPage() {
        // Each switch uses replace, which removes the old page from the container, but the
        // fragment objects stay in their fields and are reused on the next switch. Leaving the
        // robot page hides the title line image and plays slide_bottom_out; going back shows the
        // image again and plays slide_top_out.
        if (pageSwitchEnabled){
            if (isRobotPage){
                isRobotPage = false;
                imgLineSpiTitle.setVisibility(View.GONE);
                fragmentTransaction = fragmentManager.beginTransaction();
                if (scanFragment == null){
                    scanFragment = new MainPageScanFragment((ActionsPresenter)presenter);
                    scanFragment.setListener(MainActivity.this);
                }
                fragmentTransaction.setCustomAnimations(R.anim.slide_stay, R.anim.slide_bottom_out);
                fragmentTransaction.replace(R.id.lay_page, scanFragment);
                fragmentTransaction.commit();
            }else {
                isRobotPage = true;
                imgLineSpiTitle.setVisibility(View.VISIBLE);
                fragmentTransaction = fragmentManager.beginTransaction();
                if (robotFragment == null){
                    robotFragment = new MainPageRobotFragment((ActionsPresenter)presenter);
                    robotFragment.setListener(MainActivity.this);
                }
                fragmentTransaction.setCustomAnimations(R.anim.slide_stay, R.anim.slide_top_out);
                fragmentTransaction.replace(R.id.lay_page, robotFragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void disablePageSwitch() {
        pageSwitchEnabled = false;
    }

    @Override
    public void enablePageSwitch() {
        pageSwitchEnabled = true;
    }
}
