/*
 * Shows the action library in one of two layouts, picked once from the screen orientation in
 * onCreate. Landscape shows per-category counts whose tiles open PlayActionActivity. Portrait
 * hosts a list or search fragment plus a playback control pad. An ActionController, rebuilt in
 * every onResume, reads the action names and reports playback, light, volume and storage events
 * back through the ActionPlayListener callbacks, most of which post to the handler before touching
 * views. The intent's start type decides whether picks are played here or handed back to the
 * caller with result code 1001, and two timers work with the callbacks to hide the pad after
 * playback and to stop cycle playback.
 */
package com.alderen.alpha1s.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.ActionPlayerStatus;
import com.alderen.alpha1s.business.PlayConstants;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.data.storage.DataResult;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.ui.dialog.ChangeDialog;
import com.alderen.alpha1s.ui.dialog.ConfirmDialog;
import com.alderen.alpha1s.ui.dialog.ConfirmListener;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionController.ActionCommand;
import com.alderen.alpha1s.ui.presenter.ActionController.ActionType;
import com.alderen.alpha1s.ui.presenter.ActionController.StartType;
import com.alderen.alpha1s.ui.presenter.ActionPlayListener;
import com.alderen.alpha1s.ui.custom.CommonCtrl;
import com.alderen.alpha1s.ui.fragment.ActionsMainFragment;
import com.alderen.alpha1s.ui.fragment.ActionsSearchFragment;
import com.alderen.alpha1s.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Registers itself as the controller's ActionPlayListener in onResume. Many listener methods have
 * empty bodies because this screen does not react to those events.
 */
public class ActionsMainActivity extends BaseActivity implements ActionPlayListener {
    /*重要参数*/
    private int orientation = -1;// 横竖屏

    /*控件类*/
    //横屏控件
    private Button cancelButton;// 取消按钮
    /**
     * These four labels and the layouts below exist only in the landscape layout, and
     * onReadActionsFinish fills them with per-prefix counts.
     */
    private TextView baseActionNumText;// 基础动作数量
    private TextView danceActionNumText;// 舞蹈动作数量
    private TextView storyActionNumText;// 故事动作数量
    private TextView customActionNumText;// 自定义动作数量
    /**
     * Clicks on these layouts share categoryClickListener, which tells them apart by comparing
     * view ids.
     */
    private RelativeLayout baseActionLayout, danceActionLayout, storyActionLayout, customActionLayout;
    // 竖屏控件
    private ActionsMainFragment mainFragment;
    /**
     * This field and the portrait controls below exist only in the portrait layout.
     */
    private EditText searchEdit;//搜索输入框
    private RelativeLayout searchLayout;
    /**
     * Created lazily on the first search focus and reused for later searches, so filterActions
     * always targets the same instance.
     */
    private ActionsSearchFragment searchFragment;
    private FragmentManager fragmentManager;
    /**
     * Each fragment swap starts a new transaction and overwrites this field, because a transaction
     * can be committed only once.
     */
    private FragmentTransaction fragmentTransaction;
    private TextView actionNameText, actionNameMText;
    private Button default_button, stop_button_m;
    private Button pauseButton;
    private Button powerLostButton;
    private Button defaultButtonM, stopButtonM;
    private Button stopButton;
    private Button lightButton;
    private Button volumeButton;
    private SeekBar volumeSeekBar;
    private Timer hideTimer;// 播放结束后隐藏控制面板的定时器
    /**
     * True while the user drags the volume thumb, so onNoteVol does not move the thumb under the
     * finger.
     */
    private boolean userSeeking = false;
    private StartType startType;// 进入动作商城的模式
    /**
     * Null means the names have not been read yet. noteTFPulled tests for null to decide whether a
     * load is still pending, and onResume resets it to null before re-reading.
     */
    private List<String> actionNames = null;// 保存当前手机里所拥有的所有动作
    private TextView cycleNumText;// 循环次数文本显示
    private Button cycleButton;//循环按钮
    private Button startCycleButton;
    /**
     * Armed in onActivityResult when a cycle list is chosen, and cancelled when cycle playback
     * finishes or a new list replaces it.
     */
    private Timer cycleTimer;// 循环播放超时停止的定时器

    /*控制类参数*/
    private boolean searching = false;//是否正在搜索
    /**
     * Set from the returned "Return_select_finish" flag. When true, the whole selection chain
     * closes.
     */
    private boolean cycleFinished = false;// 用于记录选择循环列表结束了
    /**
     * Holds the names picked in multi-select cycle mode. startCycleButton refuses to return while
     * it is null.
     */
    private JSONArray cycleActions = null;// 记录选择的循环动作列表

    /**
     * Example: muting at progress 40 stores -40, and unmuting flips it back to 40 and restores
     * that volume.
     */
    private int savedVolume = 0;// 静音前的音量，负值表示静音时保存待恢复

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = this.getResources().getConfiguration();
        orientation = configuration.orientation;

        startType = (StartType) getIntent().getExtras().get("Start_Tpye");

        // The layout is fixed for the life of this instance. onResume later locks the requested
        // orientation to match.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_actions_main_landscape);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_actions_main);
            // Only portrait swaps fragments, so only portrait needs the manager.
            fragmentManager =  getFragmentManager();
            findViewById(R.id.lay_main_fac).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by categoryClickListener, so this branch handles only
        // results from PlayActionActivity.
        if(requestCode == 1001){
            // Multi-select cycle mode keeps this screen open to collect more picks, unless the
            // child reports the selection as finished.
            if(startType == StartType.select_type_multiple_cycle){
                try {
                    // A result whose extra is absent or not a JSON array leaves cycleActions null,
                    // and that blocks startCycleButton.
                    cycleActions = new JSONArray(data.getExtras().getString("Return_select_action_name"));
                }catch (Exception e){
                    cycleActions = null;
                }

                cycleFinished = data != null && data.getExtras().getBoolean("Return_select_finish");
                if (cycleFinished) {
                    // Forwards the child's intent unchanged, so the caller of this screen receives
                    // the same keys.
                    setResult(1001, data);
                    finish();
                    return;
                }
            }else if(startType == StartType.select_type_single){
                // Single-select mode needs only one pick, so any result is passed straight up and
                // this screen closes.
                setResult(1001, data);
                finish();
            } else {
                try {
                    DebugLog.Logger.log("循环播放功能","收到选择结果");
                    // In normal mode the returned names become a cycle play list on the
                    // controller.
                    JSONArray array = new JSONArray(data.getExtras().getString("Return_select_action_name"));
                    ((ActionController)controller).setCycleActions(array);
                    Toast.makeText(this,getResources().getString(R.string.ui_action_cycle_too_long),Toast.LENGTH_SHORT).show();
                    try {
                        // Cancelling the pending hide keeps the control pad on screen while the
                        // cycle runs.
                        if(hideTimer != null)
                            hideTimer.cancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // Drops any earlier cycle deadline so that only one stop timer is live. On
                        // the first cycle the timer is null, and the catch absorbs the failure.
                        cycleTimer.cancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // A cancelled Timer cannot schedule again, so a new one is built for each
                    // cycle.
                    cycleTimer = new Timer();
                    // The delay is 30 * 40 * 1000 = 1,200,000 ms, or 20 minutes, after which
                    // Do_Stop is sent from the timer thread.
                    cycleTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((ActionController)controller).doCommand(ActionCommand.Do_Stop,"",null);
                        }
                    },(long)30 * 40 * 1000);

                    if(array != null){
                        cycleButton.setBackgroundResource(R.drawable.action_control_cycle_sel_icon);
                        cycleNumText.setVisibility(View.VISIBLE);
                        // Shows the cycle count that the controller reports for the list just set.
                        cycleNumText.setText(""+(((ActionController)controller).getCycleCount()));
                    }else{
                        cycleButton.setBackgroundResource(R.drawable.action_control_cycle_icon_ft);
                        cycleNumText.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // A new controller is built on every resume. It must exist before initViews(), which reads
        // its play state for the pause button icon.
        controller = new ActionController(this,this);
        super.onResume();
        initViews();//资源绑定
        initListeners();//监听绑定

        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The pad is hidden only when the play state is action_finish and the player status is
            // STOPING at the same time. Any other combination counts as active playback and
            // restores the pad with the current name.
            if (((ActionController) controller).getPlayState() != PlayConstants.PlayState.action_finish || ((ActionController) controller).getPlayerStatus() != ActionPlayerStatus.PlayStatus.STOPING){
                String actionName;
                if (((ActionController) controller).getPlayState() != PlayConstants.PlayState.action_finish){
                    actionName = ((ActionController) controller).getCurrentActionName();
                }else{
                    actionName = ((ActionController) controller).getCurrentActionName();
                }

                // Names can start with a category marker. Example: "#Wave" is shown as "Wave". The
                // empty check prevents indexing into an empty array.
                if (!actionName.equals("")){
                    if("#@%".contains(""+(actionName.toCharArray()[0]))){
                        actionName = actionName.substring(1);
                    }
                }

                actionNameText.setText(actionName);
                actionNameMText.setText(actionName);
                findViewById(R.id.lay_ctrl_pad).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
            }
        }
        // When not searching and the change dialog is up, the list is re-read from scratch and the
        // dialog is replaced with a fresh one. Clearing actionNames first marks the list as not
        // loaded until onReadActionsFinish runs.
        if(!searching && isShowingChangeDialog()){
            actionNames = null;
            ((ActionController)controller).readActions();
            try {
                // The catch absorbs failure when the previous dialog cannot be cancelled.
                dialog.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }

            // This dialog is the one that onReadActionsFinish and noteTFPulled later cancel.
            dialog = ChangeDialog.create(this);
            dialog.show();
        }
    }

    @Override
    protected void initViews() {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            /** 横屏控件绑定*/
            cancelButton = (Button) findViewById(R.id.btn_cancel);
            baseActionNumText = (TextView) findViewById(R.id.txt_base_action_num);
            danceActionNumText = (TextView) findViewById(R.id.txt_dance_action_num);
            storyActionNumText = (TextView) findViewById(R.id.txt_story_action_num);
            customActionNumText = (TextView) findViewById(R.id.txt_custom_action_num);
            baseActionLayout = (RelativeLayout) findViewById(R.id.lay_base_action);
            danceActionLayout = (RelativeLayout) findViewById(R.id.lay_dance_action);
            storyActionLayout = (RelativeLayout) findViewById(R.id.lay_story_action);
            customActionLayout = (RelativeLayout) findViewById(R.id.lay_custom_action);
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            /** 竖屏控件绑定 */
            setTitleText(getStringByName("ui_actions"));

            // All portrait views are looked up again on every resume, because onResume calls this
            // method each time.
            searchEdit = (EditText) findViewById(R.id.edt_search);
            searchLayout = (RelativeLayout) findViewById(R.id.lay_sreach);

            defaultButtonM = (Button) findViewById(R.id.btn_do_default_m);
            pauseButton = (Button) findViewById(R.id.btn_pause_or_continue_m);
            stopButtonM = (Button) findViewById(R.id.btn_stop_m);

            powerLostButton = (Button) findViewById(R.id.btn_lost_power_m);
            default_button = (Button) findViewById(R.id.btn_do_default);
            stop_button_m = (Button) findViewById(R.id.btn_stop);

            lightButton = (Button) findViewById(R.id.btn_lig_logo);
            volumeButton = (Button) findViewById(R.id.btn_vol_logo);
            volumeSeekBar = (SeekBar) findViewById(R.id.skb_vol_control);
            actionNameText = (TextView) findViewById(R.id.txt_action_name);
            actionNameMText = (TextView) findViewById(R.id.txt_action_name_m);

            // Matches the pause button icon to the controller's state: a pause icon while playing,
            // a play icon while paused. Other states leave the layout's default icon.
            if(((ActionController) controller).getPlayState() == PlayConstants.PlayState.action_playing)
                pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
            else if(((ActionController) controller).getPlayState() == PlayConstants.PlayState.action_pause)
                pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));

            cycleButton = (Button) findViewById(R.id.btn_cycle);
            cycleNumText = (TextView) findViewById(R.id.txt_cycle_num);
            startCycleButton = (Button) findViewById(R.id.btn_start_cycle);
            // The start-cycle button appears only in multi-select cycle mode, and only when
            // onReadActionsFinish has already stored a non-empty name list.
            if(startType != StartType.nomal_type){
                if(startType == StartType.select_type_multiple_cycle){
                    if(actionNames != null && actionNames.size() != 0){
                        startCycleButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Maps the clicked category tile to an ActionType. A click on a view that matches no tile
     * leaves the type null.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ActionsMainActivity.this,PlayActionActivity.class);
            ActionType type = null;
            if(v.getId() == baseActionLayout.getId()){
                type = ActionType.Base_type;
            }else  if(v.getId() == storyActionLayout.getId()){
                type = ActionType.Story_type;
            }else  if(v.getId() == danceActionLayout.getId()){
                type = ActionType.Dance_type;
            }else  if(v.getId() == customActionLayout.getId()){
                type = ActionType.Custom_type;
            }

            // Passes the controller's actions for the chosen type as a JSON string, plus the type
            // and start mode, to PlayActionActivity.
            intent.putExtra("action_info",new JSONArray(((ActionController) controller).getActionsJson(type)).toString());
            intent.putExtra("action_type",type);
            intent.putExtra("Start_Tpye", startType);

            // Normal mode only browses and plays. The selection modes wait for a result under code
            // 1001, which onActivityResult handles.
            if(startType == StartType.nomal_type){
                startActivity(intent);
            }else{
                startActivityForResult(intent, 1001);
            }
        }
    };

    @Override
    protected void initListeners() {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            baseActionLayout.setOnClickListener(categoryClickListener);
            danceActionLayout.setOnClickListener(categoryClickListener);
            storyActionLayout.setOnClickListener(categoryClickListener);
            customActionLayout.setOnClickListener(categoryClickListener);
            // In landscape the cancel button just closes the screen with no result.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Selection modes disable search: the search bar is hidden, and focus never
                    // starts a search.
                    if(startType != StartType.nomal_type)
                    {
                        searchLayout.setVisibility(View.GONE);
                        return;
                    }
                    if(hasFocus){
                        searchLayout.setVisibility(View.GONE);

                        // Set together with searchFragment in the same branch, so searchFragment
                        // is never null while searching is true.
                        searching = true;

                        fragmentTransaction = fragmentManager.beginTransaction();
                        if(searchFragment == null)
                            searchFragment = new ActionsSearchFragment(((ActionController) controller));

                        Bundle bundle = new Bundle();
                        // The search fragment receives the full name list under "action_info_all",
                        // the same key the main fragment uses.
                        bundle.putString("action_info_all",new JSONArray(actionNames).toString());
                        searchFragment.setArguments(bundle);
                        fragmentTransaction.replace(R.id.lay_content,searchFragment);
                        fragmentTransaction.commit();
                    }else{
                        // Losing focus brings back the search bar. afterTextChanged triggers this
                        // by moving focus to lay_main.
                        searchLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    DebugLog.Logger.log("搜索功能","onTextChanged-->"+s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    DebugLog.Logger.log("搜索功能","beforeTextChanged-->"+s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A field holding only spaces counts as empty.
                    String str = (s+"").trim();
                    // Text changes matter only during a search. Clearing the field ends the search
                    // and swaps the main fragment back in. Any other text is passed to the search
                    // fragment as a filter.
                    if(searching){
                        if(str.equals("")){
                            searching = false;
                            RelativeLayout lay = (RelativeLayout) findViewById(R.id.lay_main);
                            // Moving focus away from the edit box fires its focus listener, which
                            // shows the search bar again.
                            lay.requestFocus();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            if(mainFragment == null)
                                mainFragment = new ActionsMainFragment(((ActionController) controller),startType);
                            Bundle bundle = new Bundle();
                            bundle.putString("action_info_all",new JSONArray(actionNames).toString());
                            mainFragment.setArguments(bundle);
                            fragmentTransaction.replace(R.id.lay_content,mainFragment);
                            fragmentTransaction.commit();
                        }else{
                            searchFragment.filterActions(str);
                        }
                    }
                }
            });

            CommonCtrl.initCtrlAmin(getWindow().getDecorView(),this);

            // Every progress change, whether from the user or from setProgress in onNoteVol and
            // onNoteVolState, is forwarded to the controller as the new volume.
            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    ((ActionController) controller).setVolume(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    userSeeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    userSeeking = false;
                }
            });

            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActionController) controller).doCommand(ActionCommand.Do_pause_or_continue,"", null);
                }
            });

            powerLostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cutting power needs explicit confirmation, and the command is sent only when
                    // the dialog reports confirm.
                    ConfirmDialog.create(ActionsMainActivity.this, getResources().getString(R.string.ui_action_cutoff_warning), getResources().getString(R.string.ui_common_cancel), getResources().getString(R.string.ui_common_confirm), new ConfirmListener() {
                        @Override
                        public void onConfirm(boolean isConfirm) {
                            if (isConfirm) {
                                ((ActionController) controller).doCommand(ActionCommand.Do_lost_power,"", null);
                            }
                        }
                    }).show();
                }
            });

            // Both default buttons, on the pad and on the collapsed bar, share this listener.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActionController) controller).doCommand(ActionCommand.Do_default,"", null);
                }
            };

            defaultButtonM.setOnClickListener(onClickListener);
            default_button.setOnClickListener(onClickListener);

            // Uses the same active-playback test as onResume, so Do_Stop is skipped only when
            // playback is both finished and stopping.
            View.OnClickListener stopCommand = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((ActionController) controller).getPlayState() != PlayConstants.PlayState.action_finish || ((ActionController) controller).getPlayerStatus() != ActionPlayerStatus.PlayStatus.STOPING){
                        ((ActionController) controller).doCommand(ActionCommand.Do_Stop,"", null);
                    }
                }
            };

            stopButtonM.setOnClickListener(stopCommand);
            stop_button_m.setOnClickListener(stopCommand);

            lightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActionController) controller).switchLight();
                }
            });
            volumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActionController) controller).switchVolume();
                }
            });

            // Returns the chosen cycle list to the caller under the same key and result code that
            // onActivityResult reads from children.
            startCycleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确认选择
                    if(cycleActions == null){
                        Toast.makeText(ActionsMainActivity.this,getResources().getString(R.string.ui_action_cycle_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("Return_select_action_name", cycleActions.toString());

                    setResult(1001, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void initData() {

    }

    /***************Action播放监听回调 Begin*****************/
    @Override
    public void notePlayStart(List<String> names, ActionInfo actionInfo, PlayConstants.PlaybackState playbackState) {
        // The callback may arrive off the UI thread, so every view change is posted to the
        // handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(orientation == Configuration.ORIENTATION_PORTRAIT)
                    findViewById(R.id.lay_ctrl_pad).setVisibility(View.VISIBLE);
                // In landscape the pad views are never bound, and the catch absorbs the resulting
                // failure.
                try{
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));

                    String actionName = actionInfo.actionName;
                    if (!actionName.equals("")){
                        if("#@%".contains(""+(actionName.toCharArray()[0]))){
                            actionName = actionName.substring(1);
                        }
                    }

                    actionNameText.setText(actionName);
                    actionNameMText.setText(actionName);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // A new start cancels any pending hide from the last finish, so the pad does not
                // vanish mid-play.
                try {
                    if(hideTimer != null)
                        hideTimer.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void notePlayPause(List<String> names, PlayConstants.PlaybackState playbackState) {
        ((ActionController) controller).refreshPlayState();
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            try{
                pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notePlayContinue(List<String> names, PlayConstants.PlaybackState playbackState) {
        ((ActionController) controller).refreshPlayState();
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            try {
                pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notePlayFinish(List<String> names, PlayConstants.PlaybackState playbackState,String actionName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A finished cycle in portrait ends the 20-minute stop timer and resets the cycle
                // button and its count.
                if(playbackState == PlayConstants.PlaybackState.cycle_action && orientation == Configuration.ORIENTATION_PORTRAIT){
                    //取消循环播放
                    try {
                        cycleTimer.cancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Toast.makeText(ActionsMainActivity.this, getResources().getString(R.string.ui_action_cycle_stop),Toast.LENGTH_SHORT).show();
                    DebugLog.Logger.log("循环播放功能","重置UI");
                    cycleButton.setBackgroundResource(R.drawable.action_control_cycle_icon_ft);
                    cycleNumText.setVisibility(View.GONE);
                }
                // Calls the static reset before arming the hide timer.
                ActionController.reset();
                // A new Timer is created on each finish, and hides the pad 5000 ms later by
                // posting back to the UI thread.
                hideTimer = new Timer();
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                                    findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
                                    if(hideTimer != null)
                                        hideTimer = null;
                                }
                            }
                        });
                    }
                },5000);
            }
        });
    }
    /***************Action播放监听回调 End*****************/

    @Override
    public void onGetFileLenth(long id, double length) {

    }
    /**
     * This screen ignores the download, file and data callbacks below. Only playback, light,
     * volume, action reading and storage removal change its views.
     */
    @Override
    public void onStopDownloadFile(long id, DownloadEvents.DownloadResult result) {

    }
    @Override
    public void onReportProgress(long id, double progress) {

    }
    @Override
    public void onDownLoadFileFinish(long id, DownloadEvents.DownloadResult result) {

    }

    @Override
    public void onPlaying() {
        // Shows the controller's current name as returned, without the prefix stripping that
        // notePlayStart does.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
                    actionNameText.setText(((ActionController) controller).getCurrentActionName());
                    actionNameMText.setText(((ActionController) controller).getCurrentActionName());
                }
            }
        });
    }

    @Override
    public void onPausePlay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                    try {
                        pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onFinishPlay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Does the same as the hide step of notePlayFinish, but calls no reset and leaves
                // the cycle state untouched.
                hideTimer = new Timer();
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(orientation == Configuration.ORIENTATION_PORTRAIT){
                                    findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
                                    hideTimer = null;
                                }
                            }
                        });
                    }
                },5000);
            }
        });
    }

    @Override
    public void onGetFileLenth(ActionInfo info, double lenth) {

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

    /**
     * Light and volume icons exist only in portrait, so landscape ignores these notes.
     */
    @Override
    public void noteLightOn() {
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
            lightButton.setBackgroundResource(R.drawable.action_control_light_sel_icon_ft);
    }

    @Override
    public void noteLightOff() {
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
            lightButton.setBackgroundResource(R.drawable.action_control_light_icon_ft);
    }

    @Override
    public void onReadActionsFinish(List<String> names) {
        // Portrait stores the names and rebuilds the main fragment with them. Landscape only
        // counts them per category.
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            actionNames = names;
            fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("action_info_all",new JSONArray(actionNames).toString());
            mainFragment = new ActionsMainFragment(((ActionController) controller),startType);
            mainFragment.setArguments(bundle);
            try {
                // If replace throws, add is used instead to put the fragment into lay_content.
                fragmentTransaction.replace(R.id.lay_content, mainFragment);
            }catch (Exception e){
                fragmentTransaction.add(R.id.lay_content, mainFragment);
            }
            try {
                // commitAllowingStateLoss still commits when the activity state has already been
                // saved, where plain commit would throw.
                fragmentTransaction.commitAllowingStateLoss();
            }catch (Exception e){
                e.printStackTrace();
            }
            // 读取历史记录
            if(startType != StartType.select_type_multiple_cycle){
                ((ActionController)controller).readPlayHistory();
                DebugLog.Logger.log("读取历史数据测试",controller.hashCode()+":_ActionsMainActivity.onReadActionsFinish");
                ((ActionController)controller).readDownloadHistory();
            }
        }else{
            int baseActionNum = 0;//基础数量
            int danceActionNum = 0;//舞蹈数量
            int storyActionNum = 0;//故事数量
            int customActionNum = 0;//自定义数量

            // The first character picks the category: '#' counts as dance, '@' as base, '%' as
            // story, and anything else as custom. Example: ["#a", "@b", "c"] gives dance 1, base
            // 1, story 0, custom 1.
            for(int i = 0;i < names.size();i ++){
                String name = names.get(i).toString();
                if(name.startsWith("#")) {
                    danceActionNum ++;
                } else if(name.startsWith("@")) {
                    baseActionNum ++;
                } else if(name.startsWith("%")) {
                    storyActionNum ++;
                } else {
                    customActionNum ++;
                }
            }
            baseActionNumText.setText(""+baseActionNum);
            customActionNumText.setText(""+customActionNum);
            storyActionNumText.setText(""+storyActionNum);
            danceActionNumText.setText(""+(danceActionNum));
        }
        try {
            // The loading dialog closes in either orientation. A null dialog is absorbed by
            // the catch.
            dialog.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> records) {

    }

    @Override
    public void onChangeFinish(ActionInfo info) {

    }

    @Override
    public void onNoteVol(int value) {
        // The outer check adds nothing, because only portrait passes the inner one. The thumb
        // moves only when the user is not dragging it.
        if(orientation != Configuration.ORIENTATION_LANDSCAPE){
            if(orientation == Configuration.ORIENTATION_PORTRAIT){
                if(!userSeeking){
                    volumeSeekBar.setProgress(value);
                }
            }
        }
    }

    @Override
    public void onNoteVolState(boolean isSounds) {
        if(orientation != Configuration.ORIENTATION_LANDSCAPE){
            if(orientation == Configuration.ORIENTATION_PORTRAIT){
                // Unmuting restores the volume only if a negative value was saved, and then sets
                // savedVolume back to positive. A later unmute with no mute in between does not
                // restore again.
                if(isSounds){
                    if(savedVolume < 0){
                        savedVolume = savedVolume *(-1);
                        ((ActionController)controller).setVolume(savedVolume);
                    }
                    volumeButton.setBackgroundResource(R.drawable.action_control_sound_icon_ft);
                }else{
                    // A mute at progress 0 keeps the earlier saved value, so it does not overwrite
                    // the volume to restore. setProgress(0) then sends volume 0 through the seek
                    // bar listener.
                    if(volumeSeekBar.getProgress() != 0){
                        savedVolume = volumeSeekBar.getProgress() *(-1);
                    }
                    volumeSeekBar.setProgress(0);
                    volumeButton.setBackgroundResource(R.drawable.action_control_silence_icon_ft);
                }
            }
        }
    }

    @Override
    public void onNoteNoUser() {

    }

    @Override
    public void onReadNewActionsFinish(List<NewActionInfo> actions) {

    }

    @Override
    public void onChangeNewActionsFinish() {

    }

    @Override
    public void onFrameDo(int frame) {

    }

    @Override
    public void onReadImageFinish(Bitmap bitmap, long id) {

    }

    @Override
    public void onWriteDataFinish(long id,DataResult result) {

    }

    @Override
    public void onReadCacheSize(int size) {

    }

    @Override
    public void onClaerCache() {

    }

    @Override
    public void onReadFileStrFinish(String dataStr,String dataPath, boolean isSuccess, long localDataId) {

    }

    @Override
    public void onWriteFileStrFinish(String dataStr, boolean isSuccess, long localDataId) {

    }

    @Override
    public void onReadMyDownLoadHistory(String id, List<ActionRecordInfo> records) {

    }

    @Override
    public void notePlayChargingError() {

    }

    @Override
    public void notePlayCycleNext(String actionConf) {

    }

    @Override
    public void onReadCollocationRecordFinish(boolean isSuccess, String tip, List<ActionColloInfo> datas) {

    }

    @Override
    public void onCollocateFinish(long id, boolean isSuccess, String errorTip) {

    }

    @Override
    public void onCollocateRmoveFinish(boolean isSuccess) {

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
    public void onSendFileFinish(int errorCode) {

    }

    @Override
    public void onSendFileCancel() {

    }

    @Override
    public void onNoteDataChaged(Bitmap bmp, long localDataId) {

    }

    @Override
    public void noteChangeFinish(boolean isShuteDown, String result) {

    }

    /**
     * Acts only while the loading dialog is showing and no names have been read. It closes the
     * dialog, shows the no-storage toast, and finishes loading with an empty list, so the screen
     * shows zero counts or an empty list.
     */
    @Override
    public void noteTFPulled() {
        if (dialog != null && dialog.isShowing() && actionNames == null) {
            dialog.cancel();
            Toast.makeText(ActionsMainActivity.this,getResources().getString(R.string.ui_remote_synchoronize_no_sd),Toast.LENGTH_SHORT).show();
            onReadActionsFinish(new ArrayList<>());
        }
    }

    @Override
    public void onSendFileUpdateProgress(String fileName) {

    }

    /**
     * The server sync and delete notifications below have empty bodies here.
     */
    @Override
    public void syncServerDataEnd(List<Map<String, Object>> list) {

    }
    @Override
    public void noteDeleteActionStart(int action) {

    }
    @Override
    public void noteDeleteActionFinish(boolean success, String result) {

    }
}
