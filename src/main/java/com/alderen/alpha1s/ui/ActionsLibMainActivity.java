/*
 * Shows the "square" home page: one fragment listing actions inside a pull-to-refresh frame, plus
 * a tab bar that leads to the "my" page and to robot control. Each resume shows a loading dialog
 * and asks ActionsPresenter2 to read history. onReadHistoryFinish then either fetches online
 * actions or reuses the static cache, and onActionsLoaded fills the fragment and the cache. Both
 * paths post message 100, which reveals the refresh frame that initViews hid. ActionsPresenter is
 * started and listened to only between onResume and onPause, and the robot callbacks set the robot
 * state button's image.
 */
package com.alderen.alpha1s.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.DynamicActivity;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.business.PlayConstants;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionOnlineInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BannerInfo;
import com.alderen.alpha1s.data.model.CommentInfo;
import com.alderen.alpha1s.library.ptr.PtrClassicFrameLayout;
import com.alderen.alpha1s.library.ptr.PtrDefaultHandler;
import com.alderen.alpha1s.library.ptr.PtrFrameLayout;
import com.alderen.alpha1s.library.ptr.PtrHandler;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.ActionsDataListener;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.ui.presenter.RobotStateListener;
import com.alderen.alpha1s.ui.custom.CommonCtrlView;
import com.alderen.alpha1s.ui.custom.IShowPublishView;
import com.alderen.alpha1s.ui.custom.MyScrollView;
import com.alderen.alpha1s.ui.fragment.ActionsLibMainFragment2;
import com.alderen.alpha1s.utils.ActivityResultHandler;
import com.alderen.alpha1s.utils.DebugLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Many of the listener methods below are empty; only history, action-list, download and
 * robot-state callbacks do anything here.
 */
public class ActionsLibMainActivity extends BaseActivity implements ActionLoadCallback, ActionsDataListener,
        RobotStateListener {

    private FragmentManager fragmentManager;

    private FragmentTransaction transaction;

    /**
     * The single page of this screen; it receives history records, the action list and download
     * progress from the callbacks below.
     */
    private ActionsLibMainFragment2 fragment;

    /**
     * Hidden in initViews and shown again only by message 100 on the handler, so nothing shows
     * before the first list is ready.
     */
    private PtrClassicFrameLayout refreshLayout;

    /**
     * 网络连接失败提示框
     */
    private ViewStub failView = null;

    private LoadingDialog loadingDialog;


    private ImageButton robotStateButton;
    private MyScrollView scrollView;

    /**
     * Started and given this listener in onResume, then stopped and detached in onPause, so its
     * callbacks arrive only while the screen is in front.
     */
    private ActionsPresenter userCenterManager=null;

    private RelativeLayout myTabLayout;
    private RelativeLayout robotTabLayout;

    private TextView squareTab,myTab;
    private ImageView messageStateIcon;

    /**
     * Static, so the list outlives this activity (the "my" tab finishes it) and a later instance
     * can skip the online fetch; it is replaced only by a successful, non-empty load.
     */
    public static List<ActionInfo> actions = new ArrayList<>();

    /**
     * Time of the previous back press; null until the first press.
     */
    private Date lastBackTime;

    private ImageView squareIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No page is restored after a recreation: each is made below with the presenter it needs.
        super.onCreate(null);
        DebugLog.Logger.log("ActionsLibMainActivity","---onCreate---");
        setContentView(R.layout.activity_actions_lib_main);


        fragmentManager = getFragmentManager();

        // presenter must exist before initViews, because the fragment built there is given it.
        presenter=new ActionsPresenter2(this,this);
        userCenterManager=new ActionsPresenter(this);

        initViews();

        initListeners();
    }


    @Override
    protected void onResume() {
        recordPageStart(ActionsLibMainActivity.class.getSimpleName());
        super.onResume();
        DebugLog.Logger.log("ActionsLibMainActivity","----------onResume--------");

        if (userCenterManager!=null) {
            userCenterManager.start();
            userCenterManager.addListener(this);

            userCenterManager.refreshState();
        }

        // The icon is set from the current state on each resume, because changes made while paused
        // were not delivered to this listener.
        if (isRobotConnected()){
            robotStateButton.setBackgroundResource(R.drawable.robot_connect_ft);
        }else{
            robotStateButton.setBackgroundResource(R.drawable.robot_disconnect_ft);
        }

        DebugLog.Logger.log("\u5386\u53f2\u6570\u636e\u6d4b\u8bd5","\u53d1\u8d77\u8bfb\u53d6\u5386\u53f2\u6570\u636e\u8bf7\u6c42");
        // The dialog is closed again in onActionsLoaded or in the cached branch of
        // onReadHistoryFinish.
        showLoading();
        ((ActionsPresenter2) presenter).readHistory();//读取历史动作数据


        // While linking, the icon is hidden only for a guest who is not logged in; otherwise it is
        // shown only when logged in. For example, a logged-out guest sees no icon in either case.
        if (isRobotLinking()){
            if (presenter.isGuest() && !presenter.isLoggedIn()){
                messageStateIcon.setVisibility(View.GONE);
            }else{
                messageStateIcon.setVisibility(View.VISIBLE);
            }
        }else{
            if (presenter.isLoggedIn()){
                messageStateIcon.setVisibility(View.VISIBLE);
            }else{
                messageStateIcon.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        if (userCenterManager!=null) {
            userCenterManager.stop();
            userCenterManager.removeListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在主页面对返回进行处理
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_BACK:
                    // 如果两次按键时间间隔大于1秒，则不退出
                    Date currentTime = new Date(System.currentTimeMillis());
                    // Defaults to 1000 so the first press, with no earlier time, fails the 1000 ms
                    // test and only shows the toast. Presses at 0 ms and 600 ms exit (600 < 1000);
                    // presses at 0 ms and 1500 ms show the toast again.
                    float delTime = 1000;
                    if (null != lastBackTime)
                        delTime = currentTime.getTime() - lastBackTime.getTime();
                    int TIME_DEL = 1000;
                    if (delTime < TIME_DEL) {// 两次事件在1s内

                        CommonCtrlView.closeCommonCtrlView();
                        ((AlphaApplication) getApplication()).exitApp(false);

                    } else {

                        showToast("ui_home_exit");
                    }
                    // Updated on both branches, so each press is measured against the one just
                    // before it.
                    lastBackTime = currentTime;
                    return true;
            }
        }
        // Back is consumed, so the default back handling never runs here and leaving the app goes
        // only through exitApp; other keys, such as volume, go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initViews() {
        // The activity itself is the dialog's load callback; the timeout is enabled with the value
        // 6.
        loadingDialog=LoadingDialog.create(this,this);
        loadingDialog.setTimeout(true,6);
        // 刷新框架
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pull_to_refresh);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // A pull starts only when PtrDefaultHandler reports that the content can be pulled
                // down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {

                // The header is closed after 5000 ms whatever the load's outcome; stopRefresh can
                // close it sooner.
                frame.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        frame.refreshComplete();

                    }
                }, 5000);

                // Makes onReadHistoryFinish fetch online even when the cache is filled;
                // onActionsLoaded clears it.
                refreshing=true;

                refreshActions();

            }
        });

        transaction = fragmentManager.beginTransaction();

        // The fragment is handed the same ActionsPresenter2 that delivers results to this
        // activity.
        fragment =  new ActionsLibMainFragment2((ActionsPresenter2) presenter);

        transaction.add(R.id.lay_page, fragment);

        transaction.commit();

        setTitleText(getStringByName("ui_home_square"));

        refreshLayout.setVisibility(View.GONE);

        failView = (ViewStub) findViewById(R.id.online_actions_load_fail);
        failView.setVisibility(View.GONE);


        robotStateButton= (ImageButton) findViewById(R.id.imgbtn_robot_state);
        scrollView= (MyScrollView) findViewById(R.id.scrollView);

        squareIcon= (ImageView) findViewById(R.id.iv_square);
        myTabLayout= (RelativeLayout) findViewById(R.id.rl_my_tab);
        squareTab= (TextView) findViewById(R.id.tab_square);
        myTab= (TextView) findViewById(R.id.tab_my);
        messageStateIcon= (ImageView) findViewById(R.id.iv_message_state);
        robotTabLayout= (RelativeLayout) findViewById(R.id.rl_robot_tab);

        squareTab.setText(getStringByName("ui_home_square"));
        myTab.setText(getStringByName("ui_action_mine"));
        // This screen is the square tab, so its icon and label start selected.
        squareIcon.setSelected(true);
        squareTab.setTextColor(getResources().getColor(R.color.text_tab_color_select));
        // Opening the "my" page finishes this activity; the static action list lets a later
        // instance show the list without refetching.
        myTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(ActionsLibMainActivity.this,MyActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // When connected, this opens robot control directly; otherwise the connect screen is
        // launched with 12306, the code onActivityResult checks to open robot control afterwards.
        robotTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRobotConnected()){
                    Intent intent=new Intent();
                    intent.setClass(ActionsLibMainActivity.this,RobotControlActivity.class);
                    startActivity(intent);
                }else{
                    RobotConnectedActivity.launch(ActionsLibMainActivity.this,true,12306);
                }
            }
        });

    }

    /**
     * Restarts the history read; while refreshing is set, that read then leads to an online fetch.
     */
    private void refreshActions() {

        if (presenter!=null)
            ((ActionsPresenter2) presenter).readHistory();
    }

    /**
     * Posts refreshComplete to the layout's message queue, so the header is closed on the UI
     * thread whichever thread calls this.
     */
    public void stopRefresh(){

        if (refreshLayout!=null) {
            refreshLayout.post(new Runnable() {

                @Override
                public void run() {

                    refreshLayout.refreshComplete();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        DebugLog.Logger.log("ActionsLibMainActivity","ActionsLibMainAcitivity onDestroy");

        if (loadingDialog != null) {
            // A dialog still showing is cancelled, so its window goes with the activity, and the
            // reference is dropped either way.
            if (loadingDialog.isShowing())
                loadingDialog.cancel();
            loadingDialog = null;
        }

        ((ActionsPresenter2) presenter).cancelTasks();
        ((ActionsPresenter2) presenter).release();
        // Released after the ActionsPresenter2 tasks are cancelled, right before the platform
        // teardown.
        userCenterManager.release();
        super.onDestroy();
    }

    public void showLoading(){
        // The isShowing check keeps a repeated call on resume from showing the dialog twice.
        if (loadingDialog!=null && !loadingDialog.isShowing()){
        loadingDialog.show();
        }
    }

    public void hideLoading(){
        // Skipped while finishing; onDestroy cancels any dialog still showing.
        if (loadingDialog!=null && loadingDialog.isShowing() && !isFinishing()){
            loadingDialog.cancel();
        }
    }

    @Override
    protected void initListeners() {
        robotStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The kept URI is what onActivityResult forwards for request 1001, which reads
                // nothing from the returned intent.
                pendingUri = new IShowPublishView(ActionsLibMainActivity.this).photoUri;
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * True from a pull until the next onActionsLoaded.
     */
    boolean refreshing=false;


    /**
     * Closes the dialog, ends the refresh state and shows the result. On failure the fragment is
     * cleared and errmsg is shown as a string resource name. On success a non-empty list replaces
     * the static cache and an empty one leaves the old cache.
     */
    @Override
    public void onActionsLoaded(boolean isSuccess, String errmsg, List<ActionInfo> actionInfos) {

        hideLoading();

        refreshing=false;

        // An exception from the fragment is printed only, so the cache update and message 100
        // still happen.
        try {
            fragment.updateActions(actionInfos);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (!isSuccess) {
            fragment.updateActions(null);
            // errmsg is the name of a string resource, looked up with getStringByName.
            Toast.makeText(this, getStringByName(errmsg), Toast.LENGTH_SHORT).show();
        } else {
            if (actionInfos.size() > 0) {
                actions.clear();
                actions.addAll(actionInfos);
            }
        }

        // Message 100 reveals the refresh frame; it is sent on success and on failure.
        handler.sendEmptyMessage(100);

    }

    @Override
    public void onCommentsLoaded(List<CommentInfo> list) {

    }

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onPraiseChanged(boolean isSuccess) {

    }

    /**
     * Opens the login screen with the IS_LOGIN_SIGLE extra set to true.
     */
    @Override
    public void showLoginDialog() {
        Intent intent = new Intent();
        intent.putExtra("IS_LOGIN_SIGLE", true);
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After the connect screen returns, robot control opens only if the application now holds
        // a robot; resultCode is not checked.
        if (requestCode == 12306) {
            if (((AlphaApplication) this.getApplicationContext()).getRobot()!=null){

                Intent robotControlIntent=new Intent();
                robotControlIntent.setClass(this,RobotControlActivity.class);
                startActivity(robotControlIntent);

            }
        }else if (requestCode == 1001 ||
                requestCode == 1002) {
            // Both image codes need RESULT_OK. Request 1002 takes its URI from the returned
            // intent, while 1001 uses the URI kept in pendingUri.
            if (resultCode == Activity.RESULT_OK) {//图片被选中

                ContentResolver resolver = getContentResolver();

                if (requestCode == 1002) {
                    if (intent==null) return;

                    Uri originalUri = intent.getData();
                    String h_type = resolver.getType(originalUri);
                    String l_type = intent.getType();
                    DebugLog.Logger.log("ActionsLibMainActivity", "h_type:" + h_type + "   l_type:" + l_type);
                    // Returns when neither the content resolver nor the intent reports a MIME
                    // type, so DynamicActivity is not opened.
                    if (h_type == null && l_type == null) return;

                    pendingUri = intent.getData();
                }

                Intent i = new Intent();
                i.setData(pendingUri);
                // send_type 2 marks an image for DynamicActivity; the video branch below uses 3.
                i.putExtra("send_type",2);
                i.setClass(this, DynamicActivity.class);
                startActivity(i);
            }
        }else if (requestCode == 1008){
            if (resultCode == Activity.RESULT_OK){
                // The video path is read from the "output" extra of the returned intent.
                String videoPath=(String)intent.getExtras().get("output");
                DebugLog.Logger.log("ActionsLibMainActivity","output="+videoPath);

                Intent i=new Intent();
                i.putExtra("send_type",3);
                i.putExtra("video_path",videoPath);
                i.setClass(this,DynamicActivity.class);
                startActivity(i);

            }
        } else {
            // Any other request code is passed to the shared ActivityResultHandler.
            ActivityResultHandler.handleResult(requestCode, resultCode, intent);
        }


    }


    /**
     * Set by a robot state button click or by a 1002 result, and read when an image result is
     * forwarded.
     */
    private Uri pendingUri;

    @Override
    public void onGetFileLenth(ActionInfo actionInfo, double len) {

    }

    @Override
    public void onStopDownloadFile(ActionInfo actionInfo, DownloadEvents.DownloadResult downloadResult) {

    }



    /**
     * Download progress is passed straight to the fragment.
     */
    @Override
    public void onReportProgress(ActionInfo actionInfo, double progress) {
        fragment.onDownloadProgress(actionInfo,progress);
    }

    /**
     * The finished download's result goes to the fragment so it can update that entry's state.
     */
    @Override
    public void onDownLoadFileFinish(ActionInfo actionInfo, DownloadEvents.DownloadResult downloadResult) {
        fragment.onDownloadStateChanged(actionInfo,downloadResult);
    }


    @Override
    public void notePlayPause(List<String> actionNames, PlayConstants.PlaybackState playbackState) {

    }

    @Override
    public void notePlayContinue(List<String> actionNames, PlayConstants.PlaybackState playbackState) {

    }

    @Override
    public void notePlayFinish(List<String> actionNames, PlayConstants.PlaybackState playbackState, String actionName) {

    }

    @Override
    public void notePlayStart(List<String> actionNames, ActionInfo actionInfo, PlayConstants.PlaybackState playbackState) {

    }

    @Override
    public void onChangeFinish(ActionInfo actionInfo) {

    }

    @Override
    public void onStringResult(String result) {

    }

    @Override
    public void onIntegerResult(Integer value) {

    }

    @Override
    public void onNoteDataChaged(Bitmap bitmap, long id) {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, long actionId) {

    }

    @Override
    public void notePlayChargingError() {

    }

    @Override
    public void onJsonResult(JSONObject jsonObject) {

    }

    @Override
    public void onCollocateFinish(long actionId, boolean isUploadSuccess, String error) {

    }

    @Override
    public void onCollocateRmoveFinish(boolean result) {

    }

    @Override
    public void onReadCollocationRecordFinish(boolean result, String error, List<ActionColloInfo> colloInfos) {

    }

    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> recordInfos) {
        // History records reach the fragment before any action list is shown.
        fragment.setRecordInfos(recordInfos);

        // Fetches online when the cache is empty or a pull is running. For example, the first
        // launch has an empty cache and fetches, and onActionsLoaded later closes the dialog. A
        // resume with a filled cache and no pull shows the cached list at once with no network
        // call.
        if (actions.isEmpty() || refreshing) {
            ((ActionsPresenter2) presenter).fetchOnlineActions();
        }else{
            try {
                hideLoading();
                fragment.updateActions(actions);

                handler.sendEmptyMessage(100);
            }catch (Exception e){
                DebugLog.Logger.log("ActionsLibMainActivity",e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notePlayCycleNext(String curActionName) {

    }

    @Override
    public void onOnlineActionsLoaded(boolean isSuccess, List<ActionOnlineInfo> actionInfos) {

    }

    @Override
    public void onMyActionsLoaded(boolean isSuccess, String errmsg, List<ActionInfo> actionInfos) {

    }

    @Override
    public void onBannersLoaded(boolean isSuccess, String errmsg, List<BannerInfo> bannerInfos) {

    }

    @Override
    public void onRecommendedLoaded(boolean isSuccess, String errmsg, List<ActionInfo> actionInfos) {

    }

    @Override
    public void onDataUpdated() {

    }

    @Override
    public void noteCharging() {

    }


    @Override
    public void updateBattery(int battery) {
        // Below 10 shows the low-battery image; for example, 9 gives low battery and 10 gives the
        // connected image.
        if (battery<10){
            robotStateButton.setBackgroundResource(R.drawable.robot_lowbattery_ft);
        }
        else {
            robotStateButton.setBackgroundResource(R.drawable.robot_connect_ft);
        }
    }

    @Override
    public void noteDiscoonected() {
        // Sets the same disconnected image that onRobotDisconnected sets.
        robotStateButton.setBackgroundResource(R.drawable.robot_disconnect_ft);
    }

    @Override
    public void onRobotDisconnected() {
        // The image change is posted to the UI thread before the base class handles the
        // disconnect.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                robotStateButton.setBackgroundResource(R.drawable.robot_disconnect_ft);
            }
        });
        super.onRobotDisconnected();
    }

    @Override
    public void noteLightOn() {

    }

    @Override
    public void noteLightOff() {

    }

    @Override
    public void onNoteVol(int volume) {

    }

    @Override
    public void onNoteVolState(boolean state) {

    }

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
     * activity; only message 100 is handled, and it shows the refresh frame.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    refreshLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

}
