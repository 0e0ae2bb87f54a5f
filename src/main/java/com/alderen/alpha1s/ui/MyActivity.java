/*
 * Drives the personal tab of a three-tab home screen. It shows the user's name and avatar, counts
 * of created, downloaded and collected actions, message and setting badges, and the robot
 * connection icon, and it routes taps to the login, message, settings, action list and robot
 * screens. Each onResume registers the activity as a listener with the shared ActionPlayManager
 * and with its ActionsPresenter and asks both to reload data. onStop removes both registrations.
 * Results come back through the listener callbacks below, and the count callbacks post their label
 * changes through handler. When the presenter has no user info, every list entry except settings
 * opens LoginActivity.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.business.HeadImgCallback;
import com.alderen.alpha1s.business.PlayConstants;
import com.alderen.alpha1s.data.storage.DataResult;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.MessageInfo;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.ui.presenter.ActionPlayListener;
import com.alderen.alpha1s.ui.presenter.ActionPlayManager;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter;
import com.alderen.alpha1s.ui.presenter.RobotStateListener;
import com.alderen.alpha1s.ui.presenter.RobotStatus;
import com.alderen.alpha1s.ui.custom.CommonCtrlView;
import com.alderen.alpha1s.utils.DebugLog.Logger;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 我的页面
 */
public class MyActivity extends BaseActivity implements HeadImgCallback, ActionPlayListener, RobotStateListener {
    private static final String logTag = MyActivity.class.getSimpleName();
    /**
     * Created once in onCreate and kept for the activity's life. It supplies the user info,
     * message read state and setting-update state that the badges and click handlers read.
     */
    private ActionsPresenter userCenterManager;

    // related to views
    private TextView titleText;
    private ImageButton robotStateButton;
    private ImageView rightArrowImage;
    private ImageView photoImage;
    private TextView nameText;
    private TextView numText;
    private RelativeLayout myInfoLayout;
    private TextView infoText;
    private RelativeLayout receiveMsgLayout;
    private RelativeLayout createdActionLayout;
    private RelativeLayout downloadActionLayout;
    private ImageView pointImage;
    private ImageView settingStateImage;
    /**
     * Fetched again on every onResume and kept so that onStop unregisters the same instance. It is
     * null until the first onResume, which is why the later uses check it.
     */
    private ActionPlayManager actionPlayManager;
    private RelativeLayout collectedActionLayout;
    private RelativeLayout settingLayout;
    private TextView createdNumText;
    private TextView downloadNumText;
    private TextView collectedNumText;
    private RelativeLayout squareTabLayout;
    private TextView squareTabText;
    private RelativeLayout robotTabLayout;
    private ImageView myTabIcon;
    private TextView myTabText;
    private ImageView messageStateImage;
    private static int MODE_NONE = 0, MODE_ONE=1, MODE_TWO=2;
    private int lastState = MODE_NONE;
    /**
     * Time of the previous Back press, null until the first one. onKeyDown keeps it across presses
     * to measure the gap.
     */
    private Date lastBackPressTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(logTag, "--wmma--onCreate!");
        setContentView(R.layout.activity_my);
        // The presenter must exist before initViews and initListeners, because the click handlers
        // and onResume call it without a null check.
        userCenterManager = new ActionsPresenter(this);
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        Logger.log(logTag, "--wmma--onResume!");
        recordPageStart(MyActivity.class.getSimpleName());
        super.onResume();

        //action manager
        actionPlayManager = ActionPlayManager.getInstance(this);
        lastState = MODE_NONE;

        // The red dot first follows the stored read flag. requestMessages then fetches the list,
        // and onReadMessages may change both indicators again.
        if(isLoggedIn()) {
            if(!userCenterManager.isMessagesRead())
                pointImage.setVisibility(View.VISIBLE);
            else
                pointImage.setVisibility(View.GONE);

            userCenterManager.requestMessages(this);
        }

        // This only hides the dot. When an update is pending, the dot keeps whatever visibility it
        // already has.
        if(!userCenterManager.hasSettingUpdate())
            settingStateImage.setVisibility(View.INVISIBLE);

        // Registering before the read calls lets their results reach the onRead...Finish callbacks
        // here, which are the only places that fill the three count labels.
        if (actionPlayManager != null){
            actionPlayManager.addListener(this);
            actionPlayManager.bindActivity(this);

            if(isLoggedIn()){
                actionPlayManager.readNewActions();
                actionPlayManager.readDownloadHistory();
                actionPlayManager.readCollocationRecords();
            }else{
                collectedNumText.setText("");
                createdNumText.setText("");
                downloadNumText.setText("");
                photoImage.setImageResource(R.drawable.default_head);
            }
        }

        // Only connected or disconnected is shown here. updateBattery switches to the low-battery
        // icon when a level arrives.
        if(isRobotConnected()){
            robotStateButton.setBackgroundResource(R.drawable.robot_connect_ft);
        }else{
            robotStateButton.setBackgroundResource(R.drawable.robot_disconnect_ft);
        }

        // Paired with stop and removeListener in onStop.
        userCenterManager.start();
        userCenterManager.addListener(this);
        userCenterManager.refreshUserInfo();
        userCenterManager.refreshState();

        Logger.log(logTag, "UserInfo=" + userCenterManager.getUserInfo());
        // A null user info means there is no user to show. The name slot becomes a red
        // click-to-login prompt and the arrow is hidden, matching the login redirect in the click
        // handler.
        if (userCenterManager.getUserInfo() != null ) {

            // Glide loads the userImage source into the avatar. readHeadImage is then given the
            // view's current height and width, in that order.
            Glide.with(this).
                    load(userCenterManager.getUserInfo().userImage)
                    .into(photoImage);
            userCenterManager.readHeadImage(photoImage.getHeight(), photoImage.getWidth());
            nameText.setText(userCenterManager.getUserInfo().userName);
            nameText.setTextColor(getResources().getColor(R.color.text_user_name_color));
            rightArrowImage.setVisibility(View.VISIBLE);

        } else {
            nameText.setText(getStringByName("ui_leftmenu_click_to_login"));
            nameText.setTextColor(Color.RED);
            rightArrowImage.setVisibility(View.INVISIBLE);
        }

        // Combined badge. Logged in with messages read and no setting update gives GONE. Logged in
        // with unread messages, or with a pending update, gives VISIBLE. When logged out, only a
        // pending setting update shows it, because message state is not checked.
        if(isLoggedIn()) {
            if(userCenterManager.isMessagesRead() && !userCenterManager.hasSettingUpdate())
                messageStateImage.setVisibility(View.GONE);
            else
                messageStateImage.setVisibility(View.VISIBLE);
        }else{
            if(userCenterManager.hasSettingUpdate())
                messageStateImage.setVisibility(View.VISIBLE);
            else
                messageStateImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();

        // The title comes from getStringByName, so it is set again here to follow the new skin.
        titleText.setText(getStringByName("ui_action_mine"));
    }

    /**
     * Back must be pressed twice within 1000 ms to exit the app. A single press only shows a hint.
     * Other keys, such as volume, go on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Date currentDate = new Date(System.currentTimeMillis());
            // This starts at exactly 1000, so a first press with no previous time fails the strict
            // < 1000 test and only shows the hint. Example: presses at 5000 ms and 5600 ms give
            // 600 and exit. Presses at 5000 ms and 6200 ms give 1200 and show the hint again.
            float timeDifference = 1000.0f;
            if(lastBackPressTime != null)
                timeDifference = currentDate.getTime() - lastBackPressTime.getTime();

            if (timeDifference < 1000.0f) {
                CommonCtrlView.closeCommonCtrlView();
                AlphaApplication app = (AlphaApplication) getApplication();
                app.exitApp(false);
            } else {
                showToast("ui_home_exit");
            }
            // The time is stored after both branches, so each press is measured against the one
            // before it, even when that one only showed the hint.
            lastBackPressTime = currentDate;
            // Returning true consumes Back, so the default handling never finishes this activity
            // on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.log(logTag, "---onStop");
        // Undoes the registrations made in onResume. actionPlayManager stays null if onResume
        // never ran or getInstance returned null.
        if (actionPlayManager != null){
            actionPlayManager.removeListener(this);
        }

        if(userCenterManager != null ){
            userCenterManager.stop();
            userCenterManager.removeListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // Looks up every view once. onResume, the click handlers and the callbacks use these
        // fields without null checks, so this must run in onCreate before them.
        myInfoLayout = (RelativeLayout) findViewById(R.id.rl_my_info);
        receiveMsgLayout = (RelativeLayout) findViewById(R.id.rl_receive_msg);
        createdActionLayout = (RelativeLayout) findViewById(R.id.rl_created_action);
        downloadActionLayout = (RelativeLayout) findViewById(R.id.rl_download_action);
        collectedActionLayout = (RelativeLayout) findViewById(R.id.rl_collected_action);
        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        nameText = (TextView) findViewById(R.id.tv_name);
        numText = (TextView) findViewById(R.id.tv_num);
        createdNumText = (TextView) findViewById(R.id.tv_created_num);
        downloadNumText = (TextView) findViewById(R.id.tv_download_num);
        collectedNumText = (TextView) findViewById(R.id.tv_collected_num);
        photoImage = (ImageView) findViewById(R.id.iv_photo);
        settingStateImage = (ImageView) findViewById(R.id.iv_setting_state);
        pointImage = (ImageView) findViewById(R.id.iv_point);
        titleText = (TextView) findViewById(R.id.txt_base_title_name);
        robotStateButton = (ImageButton) findViewById(R.id.imgbtn_robot_state);
        infoText = (TextView) findViewById(R.id.tv_info);
        rightArrowImage = (ImageView) findViewById(R.id.iv_right_arrow);
        squareTabLayout = (RelativeLayout) findViewById(R.id.rl_square_tab);
        squareTabText = (TextView) findViewById(R.id.tab_square);
        myTabText = (TextView) findViewById(R.id.tab_my);
        myTabIcon = (ImageView) findViewById(R.id.iv_my);
        messageStateImage = (ImageView) findViewById(R.id.iv_message_state);
        robotTabLayout = (RelativeLayout) findViewById(R.id.rl_robot_tab);

        // The bottom tab labels come from getStringByName. This tab is marked as the current one
        // through the selected icon state and the select colour.
        squareTabText.setText(getStringByName("ui_home_square"));
        myTabText.setText(getStringByName("ui_action_mine"));
        myTabIcon.setSelected(true);
        myTabText.setTextColor(getResources().getColor(R.color.text_tab_color_select));

        // Tab switch: the library screen is started and this activity is finished, so it is not
        // left on the back stack beneath it.
        squareTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent squareIntent = new Intent();
                squareIntent.setClass(MyActivity.this, ActionsLibMainActivity.class);
                startActivity(squareIntent);
                finish();
            }
        });

        robotTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When connected, the control screen opens directly. Otherwise the connect screen
                // opens with true and request code 12306, and onActivityResult checks that code to
                // continue to the control screen.
                if (isRobotConnected()) {
                    Intent intent = new Intent();
                    intent.setClass(MyActivity.this, RobotControlActivity.class);
                    startActivity(intent);
                } else {
                    RobotConnectedActivity.launch(MyActivity.this, true,12306);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // One shared handler dispatches on the clicked view id. Every entry except rl_setting
        // checks getUserInfo first and, when there is no user, opens LoginActivity with
        // IS_LOGIN_SIGLE set to true.
        View.OnClickListener myClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rl_my_info:
                        if(userCenterManager.getUserInfo() != null) {
                            startActivity(new Intent().setClass(MyActivity.this, PrivateInfoShowActivity.class));
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("IS_LOGIN_SIGLE", true);
                            intent.setClass(MyActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.rl_receive_msg:
                        if(userCenterManager.getUserInfo() != null) {
                            // Messages are marked read before the list opens, so the next onResume
                            // hides the red dot through isMessagesRead.
                            userCenterManager.markMessagesRead();
                            Intent receiveMsgIntent = new Intent();
                            receiveMsgIntent.setClass(MyActivity.this, MessageActivity.class);
                            startActivity(receiveMsgIntent);
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("IS_LOGIN_SIGLE", true);
                            intent.setClass(MyActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.rl_created_action:
                        if(userCenterManager.getUserInfo() != null) {
                            // With a robot connected, the created list is opened only when
                            // RobotStatus.sdCardReady is true; otherwise a no-SD toast is shown.
                            // Without a robot, the list opens with no SD card check. Created
                            // passes 3 to MyActionsActivity.launch.
                            if(isRobotConnected()){
                                if(RobotStatus.sdCardReady)
                                    MyActionsActivity.launch(MyActivity.this, 3);
                                else
                                    showToast("ui_remote_synchoronize_no_sd");
                            }else{
                                MyActionsActivity.launch(MyActivity.this, 3);
                            }
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("IS_LOGIN_SIGLE", true);
                            intent.setClass(MyActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.rl_download_action:
                        if(userCenterManager.getUserInfo() != null) {
                            // Follows the same SD card rule as the created entry, with 1 passed to
                            // MyActionsActivity.launch.
                            if(isRobotConnected()) {
                                if (RobotStatus.sdCardReady)
                                    MyActionsActivity.launch(MyActivity.this, 1);
                                else
                                    showToast("ui_remote_synchoronize_no_sd");
                            }else{
                                MyActionsActivity.launch(MyActivity.this, 1);
                            }
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("IS_LOGIN_SIGLE", true);
                            intent.setClass(MyActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.rl_collected_action:
                        if(userCenterManager.getUserInfo() != null) {
                            // Collected actions open with 2 and have no robot or SD card check.
                            MyActionsActivity.launch(MyActivity.this, 2);
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("IS_LOGIN_SIGLE", true);
                            intent.setClass(MyActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.rl_setting:
                        // The setting dot is hidden at once and the update is marked read, so
                        // later hasSettingUpdate checks in onResume and onReadMessages stop
                        // counting it.
                        settingStateImage.setVisibility(View.INVISIBLE);
                        userCenterManager.markSettingUpdateRead();
                        Intent settingIntent = new Intent();
                        settingIntent.setClass(MyActivity.this, SettingActivity.class);
                        startActivity(settingIntent);
                        break;
                    default:
                        break;
                }
            }
        };

        myInfoLayout.setOnClickListener(myClickListener);
        receiveMsgLayout.setOnClickListener(myClickListener);
        createdActionLayout.setOnClickListener(myClickListener);
        downloadActionLayout.setOnClickListener(myClickListener);
        collectedActionLayout.setOnClickListener(myClickListener);
        settingLayout.setOnClickListener(myClickListener);

        robotStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the connect screen with false and -1. Since -1 is not 12306,
                // onActivityResult takes no action when it returns.
                RobotConnectedActivity.launch(MyActivity.this, false,-1);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onReadUnReadRecords(List<Long> localPositions) {
        Logger.log(logTag, "--wmma--onReadUnReadRecords!");
    }

    /**
     * Updates the red dot and the badge from a fetched message list by comparing the first
     * element's id with the id stored by the presenter. A null list changes nothing.
     */
    @Override
    public void onReadMessages(boolean isRefresh, String result, List<MessageInfo> list, int type) {
        if(list != null) {
            Logger.log(logTag, "---wmma--messages size = " + list.size());
            // The first element is treated as the newest. An empty list gives 0.
            long currentId = list.isEmpty() ? 0 : list.get(0).messageId;
            String preId = userCenterManager.getLastMessageId();
            // NO_VALUE marks that no message id has been stored yet. Any other stored string is
            // parsed as a long for the comparison.
            if(!preId.equals("NO_VALUE")){
                // A newer id shows both indicators and stores the new id. Example: stored "120"
                // and newest 125 turn the dot on and save "125". If the newest id is 120 or lower,
                // the indicators are only hidden when the read flag is already set, and the badge
                // stays while a setting update is pending.
                if(currentId > Long.parseLong(preId)){
                    pointImage.setVisibility(View.VISIBLE);
                    messageStateImage.setVisibility(View.VISIBLE);
                    userCenterManager.saveLastMessageId(String.valueOf(currentId));
                }else{
                    if(userCenterManager.isMessagesRead()) {
                        pointImage.setVisibility(View.INVISIBLE);
                        messageStateImage.setVisibility(userCenterManager.hasSettingUpdate() ? View.VISIBLE : View.GONE);
                    }
                }
            }else{
                // First fetch with no stored id: any message while unread turns both indicators on
                // and saves the newest id as the baseline. Example: 3 messages with newest id 42
                // and unread state show the dot and save "42".
                if(list.size() > 0 && !userCenterManager.isMessagesRead()) {
                    Logger.log(logTag, "----wwwset");
                    pointImage.setVisibility(View.VISIBLE);
                    messageStateImage.setVisibility(View.VISIBLE);
                    userCenterManager.saveLastMessageId(String.valueOf(currentId));
                }else{
                    if(userCenterManager.isMessagesRead()) {
                        pointImage.setVisibility(View.INVISIBLE);
                        messageStateImage.setVisibility(userCenterManager.hasSettingUpdate() ? View.VISIBLE : View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onRobotDisconnected() {
        // The icon change goes through runOnUiThread, and super then runs the base class handling.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                robotStateButton.setBackgroundResource(R.drawable.robot_disconnect_ft);
            }
        });
        super.onRobotDisconnected();
    }

    @Override
    public void onNoteNoUser() {

    }

    @Override
    public void onReadActionsFinish(List<String> names) {

    }

    @Override
    public void onNoteVol(int volume) {

    }

    @Override
    public void onNoteVolState(boolean isSounds) {

    }

    @Override
    public void onReadMyDownLoadHistory(String userName, List<ActionRecordInfo> records) {

    }

    @Override
    public void onSendFileStart() {

    }

    @Override
    public void onSendFileBusy() {

    }

    @Override
    public void onSendFileError() {

    }

    @Override
    public void onSendFileFinish(int code) {

    }

    @Override
    public void onSendFileCancel() {

    }

    @Override
    public void onSendFileUpdateProgress(String fileName) {

    }

    @Override
    public void noteCharging() {

    }

    @Override
    public void updateBattery(int batLevel) {
        // Example: a level of 9 shows the low-battery icon, and 10 or above shows the connected
        // icon.
        if(batLevel < 10)
            robotStateButton.setBackgroundResource(R.drawable.robot_lowbattery_ft);
        else
            robotStateButton.setBackgroundResource(R.drawable.robot_connect_ft);
    }

    @Override
    public void noteDiscoonected() {
        // Posted through handler, like the count callbacks, so the view is changed on the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                robotStateButton.setBackgroundResource(R.drawable.robot_disconnect_ft);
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
    public void noteChangeFinish(boolean isSuccess, String msg) {

    }

    @Override
    public void noteTFPulled() {

    }

    @Override
    public void syncServerDataEnd(List<Map<String, Object>> result) {

    }

    @Override
    public void noteDeleteActionStart(int actionNum) {

    }

    @Override
    public void noteDeleteActionFinish(boolean isSuccess, String msg) {

    }

    @Override
    public void notePlayStart(List<String> names, ActionInfo info, PlayConstants.PlaybackState state) {

    }

    @Override
    public void notePlayPause(List<String> names, PlayConstants.PlaybackState state) {

    }

    @Override
    public void notePlayContinue(List<String> names, PlayConstants.PlaybackState state) {

    }

    @Override
    public void notePlayFinish(List<String> names, PlayConstants.PlaybackState state, String actionName) {

    }

    @Override
    public void onPlaying() {
        Logger.log(logTag, "---onPlaying!");
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onFinishPlay() {

    }

    @Override
    public void onFrameDo(int schedule) {

    }

    @Override
    public void notePlayChargingError() {

    }

    @Override
    public void notePlayCycleNext(String info) {

    }

    @Override
    public void onReadCollocationRecordFinish(boolean ret, String result, List<ActionColloInfo> records) {
        // The size is read before posting, so the runnable only captures an int. records
        // must not be null here.
        final int num;
        num = records.size();
        Logger.log(logTag, "onReadCollocationRecordFinish num=" + num);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Zero records clears the text instead of showing 0, matching the cleared labels
                // in the logged-out branch of onResume.
                if (num > 0) {
                    Logger.log(logTag, "onReadCollocationRecordFinish setText num=" + num);
                    collectedNumText.setVisibility(View.VISIBLE);
                    collectedNumText.setText(num + "");
                    Logger.log(logTag, "onReadCollocationRecordFinish setText num=" + collectedNumText.getText());
                } else {
                    collectedNumText.setText("");
                }
                collectedNumText.invalidate();
            }
        });
    }

    @Override
    public void onCollocateFinish(long taskId, boolean isSuccess, String msg) {

    }

    @Override
    public void onCollocateRmoveFinish(boolean allSuccess) {

    }

    @Override
    public void onGetFileLenth(ActionInfo info, double length) {

    }

    @Override
    public void onStopDownloadFile(ActionInfo info, DownloadEvents.DownloadResult result) {

    }

    @Override
    public void onReportProgress(ActionInfo info, double progress) {

    }

    @Override
    public void onDownLoadFileFinish(ActionInfo info, DownloadEvents.DownloadResult result) {

    }

    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> records) {
        // Follows the same pattern as the collected count: the size is read now and the download
        // label is set in the posted runnable, left empty for 0.
        final int num;
        num = records.size();
        Logger.log(logTag, "onReadHistoryFinish num=" + num);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (num > 0) {
                    downloadNumText.setText(num + "");
                } else {
                    downloadNumText.setText("");
                }
                downloadNumText.invalidate();
            }
        });
    }

    @Override
    public void onChangeFinish(ActionInfo info) {

    }

    @Override
    public void onGetFileLenth(long taskId, double length) {

    }

    @Override
    public void onStopDownloadFile(long taskId, DownloadEvents.DownloadResult result) {

    }

    @Override
    public void onReportProgress(long taskId, double progress) {

    }

    @Override
    public void onDownLoadFileFinish(long taskId, DownloadEvents.DownloadResult result) {

    }

    @Override
    public void onReadImageFinish(Bitmap bitmap, long taskId) {

    }

    @Override
    public void onReadFileStrFinish(String data, String path, boolean success, long id) {

    }

    @Override
    public void onWriteFileStrFinish(String data, boolean isSuccess, long id) {

    }

    @Override
    public void onWriteDataFinish(long id, DataResult result) {

    }

    @Override
    public void onReadCacheSize(int size) {

    }

    @Override
    public void onClaerCache() {

    }

    @Override
    public void onNoteDataChaged(Bitmap bitmap, long taskId) {

    }

    @Override
    public void onReadNewActionsFinish(List<NewActionInfo> newActions) {
        // Feeds the created count. The size is captured before posting, and 0 leaves the label
        // empty.
        final int num = newActions.size();
        Logger.log(logTag, "onReadNewActionsFinish num=" + num);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (num > 0) {
                    Logger.log(logTag, "onReadNewActionsFinish setText num=" + num);
                    createdNumText.setText(num + "");
                } else {
                    createdNumText.setText("");
                }
                createdNumText.invalidate();
            }
        });
    }

    @Override
    public void onChangeNewActionsFinish() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the robot-tab launch uses 12306. The control screen opens only if the application
        // holds a robot object when the connect screen returns, whatever resultCode is.
        if (requestCode == 12306) {
            if (((AlphaApplication) getApplicationContext()).getRobot() != null) {
                Intent intent = new Intent();
                intent.setClass(MyActivity.this, RobotControlActivity.class);
                startActivity(intent);
            }
        }

    }
}
