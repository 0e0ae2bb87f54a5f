/*
 * Shows a list of robot actions with a control pad for playing, pausing, stopping, looping and
 * volume. The layout (landscape grid or portrait list) is chosen by the screen orientation at
 * creation. onCreate reads the start type, the action category and a JSON array of action names
 * from the intent. Each onResume builds a fresh ActionController with this activity as its
 * listener, then binds the views and listeners for that orientation. Rows are maps with
 * "map_val_..." keys kept in actionItems and shown through a SimpleAdapter, and loadListData
 * rebuilds them from robot names, download history or created actions. Controller callbacks update
 * the rows, the pad, the dialogs and the selection results returned with code 1001.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.pg.PG;
import com.bumptech.glide.Glide;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.ActionPlayerStatus;
import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.business.PlayConstants;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.TimeFormatter;
import com.alderen.alpha1s.data.storage.DataResult;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.ui.dialog.ActionListListener;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.ChangeDialog;
import com.alderen.alpha1s.ui.dialog.ConfirmDialog;
import com.alderen.alpha1s.ui.dialog.ConfirmListener;
import com.alderen.alpha1s.ui.dialog.CycleListener;
import com.alderen.alpha1s.ui.dialog.SyncDialog;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionsConstants;
import com.alderen.alpha1s.ui.presenter.ActionPlayListener;
import com.alderen.alpha1s.ui.custom.CommonCtrl;
import com.alderen.alpha1s.ui.custom.ScrollLayout;
import com.alderen.alpha1s.utils.DebugLog;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

/**
 * 词条库入口类
 */
public class PlayActionActivity extends BaseActivity implements ActionListListener.ActionSelectListener, CycleListener.CycleSelectListener, ActionLoadCallback, ActionPlayListener, ActionCallback {
    // 屏幕方向
    private int orientation = -1;
    // 返回按钮
    private LinearLayout backLayout;
    // 选择动作完成按钮
    private LinearLayout okLayout;
    // 列表动作词条列表框
    private ListView actionList;
    // 词条列表控件
    private GridView actionGrid;
    // 词条分类名称
    private String actionTypeName;
    // 词条分类图标
    private int actionTypeIcon;
    // 数据适配器
    private SimpleAdapter adapter;
    // 拖动控制变量
    private boolean userSeeking = false;
    // 词条与状态列表
    private List<Map<String, Object>> actionItems;
    // 下载词条列表
    private List<ActionInfo> downloadActions;
    // 历史记录列表
    private List<ActionRecordInfo> recordList;
    // 新词条列表
    private List<NewActionInfo> newActions;
    // 词条图片内存缓存
    private Map<Long, Bitmap> bitmapCache;
    // 上一次点击的时间
    private static Date lastClickTime = null;
    // 上一次命令执行时间
    private static Date lastCommandTime = null;
    // 词条列表类型
    private ActionController.ActionType actionType;
    // 进入词条库方式
    private ActionController.StartType startType;
    // 词条名称数据
    private JSONArray actionsJson;
    // 搜索输入框
    private EditText searchEdit;
    // 搜索栏布局
    private RelativeLayout searchLayout;
    // 准备播放的词条
    private Map<String, Object> pendingAction = null;
    // 选中词条
    private String selectedAction = null;
    // 控制按钮
    private Button pauseButton, powerLostButton, defaultButton, defaultButtonM, stopButton, stopButtonM, lightButton, volumeButton, startCycleButton;
    // 音量条
    private SeekBar volumeSeekBar;
    // 动作名称与循环次数文本
    private TextView actionNameText, actionNameMText, cycleNumText;
    // 循环按钮
    private Button cycleButton;
    // 循环时长限制与隐藏控制面板延时器
    private Timer cycleTimer, hideTimer;
    // 声音大小临时保存
    private int savedVolume = 0;

    /**
     * 初始化窗体
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is captured once here, and initViews, initListeners and createAdapter
        // all branch on it. A value that is neither landscape nor portrait sets no content view,
        // and later binding does nothing.
        orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_play_action_landscape);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_play_action);
            // In portrait the pad starts hidden. bindPortraitViews shows it again when the
            // controller reports an action still playing or paused.
            findViewById(R.id.lay_main_fac).setVisibility(View.GONE);
            findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
        }
        // The start type and category arrive as serializable enum extras under these exact keys.
        // The cycle button below launches the selection screen with the same "Start_Tpye" key.
        startType = (ActionController.StartType) getIntent().getExtras().get("Start_Tpye");
        actionType = (ActionController.ActionType) getIntent().getExtras().get("action_type");
        try {
            // action_info holds JSON array text of action names. Any exception while reading or
            // parsing it leaves actionsJson null. For My_download, null leads to a fresh read from
            // the robot; other categories then show an empty list.
            actionsJson = new JSONArray((String) getIntent().getExtras().get("action_info"));
        } catch (Exception e) {
            actionsJson = null;
        }
    }

    /**
     * 还原词条控制器状态
     */
    @Override
    protected void onResume() {
        // A new controller is made on each resume, before super.onResume, with this activity
        // passed as both callback arguments. Because initViews runs after it, every resume also
        // rebuilds actionItems and the adapter through createAdapter.
        controller = new ActionController(this, this);
        super.onResume();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The requested orientation pins the screen to the layout chosen in onCreate, so a
            // rotation cannot swap layouts while this screen is open.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViews();
        initListeners();
    }

    /**
     * 绑定列表选择界面组件对象
     */
    private void bindPortraitViews() {
        // 词条列表
        actionList = (ListView) findViewById(R.id.lst_actions);
        // 搜索相关
        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchLayout = (RelativeLayout) findViewById(R.id.lay_sreach);
        // 暂停/播放
        pauseButton = (Button) findViewById(R.id.btn_pause_or_continue_m);
        // 掉电
        powerLostButton = (Button) findViewById(R.id.btn_lost_power_m);
        // 还原
        defaultButton = (Button) findViewById(R.id.btn_do_default);
        defaultButtonM = (Button) findViewById(R.id.btn_do_default_m);
        // 停止
        stopButton = (Button) findViewById(R.id.btn_stop);
        stopButtonM = (Button) findViewById(R.id.btn_stop_m);
        // 夜灯
        lightButton = (Button) findViewById(R.id.btn_lig_logo);
        // 音量
        volumeButton = (Button) findViewById(R.id.btn_vol_logo);
        // 音量条
        volumeSeekBar = (SeekBar) findViewById(R.id.skb_vol_control);
        // 动作名称
        actionNameText = (TextView) findViewById(R.id.txt_action_name);
        actionNameMText = (TextView) findViewById(R.id.txt_action_name_m);
        // The pad is hidden only when both checks agree that playback is over: play state
        // action_finish and player status STOPING. Any other mix keeps it visible, showing the
        // current or last action name.
        if (((ActionController) controller).getPlayState() == PlayConstants.PlayState.action_finish && ((ActionController) controller).getPlayerStatus() == ActionPlayerStatus.PlayStatus.STOPING) {
            findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
        } else {
            // 显示出当前播放的词条名称
            String name = getPlayingName();
            if (!name.equals("")) {
                // A leading '#', '@' or '%' is dropped for display, so "#Wave" shows as "Wave".
                // The empty check comes first because toCharArray()[0] throws on an empty name.
                if ("#@%".contains("" + name.toCharArray()[0])) {
                    name = name.substring(1);
                }
            }
            actionNameText.setText(name);
            actionNameMText.setText(name);
            findViewById(R.id.lay_ctrl_pad).setVisibility(View.VISIBLE);
            // The pause button shows the pause icon while something plays and the play icon while
            // paused. Other states keep the background from the layout.
            if (((ActionController) controller).getPlayState() == PlayConstants.PlayState.action_playing || ((ActionController) controller).getPlayerStatus() == ActionPlayerStatus.PlayStatus.PLAYING) {
                pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
            } else if (((ActionController) controller).getPlayState() == PlayConstants.PlayState.action_pause || ((ActionController) controller).getPlayerStatus() == ActionPlayerStatus.PlayStatus.PAUSING) {
                pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
            }
        }
        // 循环相关
        cycleButton = (Button) findViewById(R.id.btn_cycle);
        startCycleButton = (Button) findViewById(R.id.btn_start_cycle);
        cycleNumText = (TextView) findViewById(R.id.txt_cycle_num);
        // The loop indicator and its count show only while the controller is in cycle_action and
        // the play state is not finished.
        if (((ActionController) controller).getPlaybackState() == PlayConstants.PlaybackState.cycle_action && ((ActionController) controller).getPlayState() != PlayConstants.PlayState.action_finish) {
            cycleButton.setBackgroundResource(R.drawable.action_control_cycle_sel_icon);
            cycleNumText.setVisibility(View.VISIBLE);
            cycleNumText.setText("" + ((ActionController) controller).getCycleCount());
        } else {
            cycleButton.setBackgroundResource(R.drawable.action_control_cycle_icon_ft);
            cycleNumText.setVisibility(View.GONE);
        }
        // 标题内容
        if (startType == ActionController.StartType.nomal_type || startType == ActionController.StartType.select_type_multiple_cycle) {
            // 词条分类
            if (actionType == ActionController.ActionType.Story_type) {
                actionTypeName = getStringByName("ui_action_type_story");
                actionTypeIcon = R.drawable.sec_story_icon_s;
            } else if (actionType == ActionController.ActionType.Base_type) {
                actionTypeName = getStringByName("ui_action_type_basic");
                actionTypeIcon = R.drawable.gamepad_actions_basic_s_icon;
            } else if (actionType == ActionController.ActionType.Dance_type) {
                actionTypeName = getStringByName("ui_action_type_dance");
                actionTypeIcon = R.drawable.sec_dance_icon_s;
            } else if (actionType == ActionController.ActionType.Custom_type) {
                actionTypeName = getStringByName("ui_action_type_custom");
                actionTypeIcon = R.drawable.actionlib_item_custom_icon;
            } else if (actionType == ActionController.ActionType.My_download) {
                actionTypeName = getStringByName("ui_action_main_download");
                // My_download sets no icon. It rereads the robot's action names when actionsJson
                // is null or has at least one entry and the robot is connected. A parsed but empty
                // array skips the read.
                if (actionsJson == null || actionsJson.length() >= 1) {
                    // 刷新动作数据
                    if (!controller.isRobotDisconnected()) {
                        ((ActionController) controller).readActions();
                    }
                }
            } else if (actionType == ActionController.ActionType.My_new) {
                actionTypeName = getStringByName("ui_action_main_create");
                actionTypeIcon = R.drawable.gamepad_actions_basic_s_icon;
            }
            // In plain browsing the category becomes the title. In loop selection the start-cycle
            // button is shown instead and the title is left alone.
            if (startType == ActionController.StartType.nomal_type) {
                setTitleText(actionTypeName);
            } else {
                startCycleButton.setVisibility(View.VISIBLE);
            }
        }
        // 创建适配器
        createAdapter(actionList);
    }

    /**
     * While playback is not finished this returns the current action's name. After finish it
     * returns the last one, so rows compared against it can stay marked after a stop.
     */
    private String getPlayingName() {
        String name;
        if (((ActionController) controller).getPlayState() != PlayConstants.PlayState.action_finish) {
            name = ((ActionController) controller).getCurrentActionName();
        } else {
            name = ((ActionController) controller).getLastActionName();
        }
        return name;
    }

    /**
     * 绑定界面组件对象
     */
    @Override
    protected void initViews() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bindLandscapeViews();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            bindPortraitViews();
        }
    }

    /**
     * 绑定选择界面组件对象
     */
    private void bindLandscapeViews() {
        // 返回按钮
        backLayout = (LinearLayout) findViewById(R.id.lay_back);
        // 选择动作完成
        okLayout = (LinearLayout) findViewById(R.id.lay_ok);
        // 词条列表
        actionGrid = (GridView) findViewById(R.id.grv_actions);
        // The hidden pad's cycle and light views, which the robot's answers update here too
        cycleButton = (Button) findViewById(R.id.btn_cycle);
        cycleNumText = (TextView) findViewById(R.id.txt_cycle_num);
        lightButton = (Button) findViewById(R.id.btn_lig_logo);
        // 创建适配器
        createAdapter(actionGrid);
    }

    /**
     * 创建动作列表适配器
     *
     * @param list
     */
    private void createAdapter(AbsListView list) {
        // 创建数据源
        actionItems = new ArrayList<>();
        // resId stays -1 only for an orientation that is neither landscape nor portrait. initViews
        // never calls createAdapter in that case.
        int resId = -1;
        // Landscape always uses the remote selection row. Portrait browsing uses the
        // download-style row for My_download and My_new and the plain row for other categories,
        // and both selection modes use the selectable row.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resId = R.layout.layout_action_item_sel_remote;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (startType == ActionController.StartType.nomal_type) {
                if (actionType == ActionController.ActionType.My_download || actionType == ActionController.ActionType.My_new) {
                    resId = R.layout.layout_action_item_my_download;
                } else {
                    resId = R.layout.layout_action_item;
                }
            } else {
                resId = R.layout.layout_action_item_sel;
            }
        }
        // 创建适配数据
        adapter = new SimpleAdapter(this,
                actionItems,
                resId,
                new String[]{
                        "map_val_action_logo_res",
                        "map_val_action_name",
                        "map_val_action_type_logo_res",
                        "map_val_action_type_name",
                        "map_val_action_time",
                        "map_val_action_disc",
                        "map_val_action_scan_times"
                },
                new int[]{
                        R.id.action_logo,
                        R.id.txt_action_name,
                        R.id.img_type_logo,
                        R.id.txt_type_name,
                        R.id.txt_time,
                        R.id.txt_disc,
                        R.id.txt_scan_time
                }) {
            // SimpleAdapter pairs each key in the from array with the view id at the same index
            // and fills those views. A key whose id is absent from the chosen row layout is
            // skipped. getView then applies per-row state on top.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row is looked up in actionItems by position, so actionItems must stay the
                // very list handed to the adapter. loadListData clears and refills it in place
                // rather than replacing it.
                Map<String, Object> item = actionItems.get(position);
                View view = super.getView(position, convertView, parent);
                // Every row gets the common binding first. My_download and My_new rows then get
                // their own image and tap handling, which replaces what SimpleAdapter put in the
                // logo view.
                bindNormalView(item, view);
                if (actionType == ActionController.ActionType.My_download) {
                    bindDownloadView(item, view);
                } else if (actionType == ActionController.ActionType.My_new) {
                    bindNewActionView(item, view);
                }
                return view;
            }
        };
        list.setAdapter(adapter);
        // Downloaded and created actions are read asynchronously behind a ChangeDialog, and their
        // rows appear when the read callbacks call loadListData. The other categories are filled
        // at once from actionsJson, if it was parsed.
        if (actionType == ActionController.ActionType.My_download) {
            loadDownloadActions();
        } else if (actionType == ActionController.ActionType.My_new) {
            loadNewActions();
        } else {
            if (actionsJson != null) {
                loadListData("");
            }
        }
    }

    public void requestImages() {
        // The cache is created on first use and cleared on every call, so thumbnails are reloaded
        // each time the list is rebuilt. Only My_new requests images. It sends ids and paths in
        // matching order, and each result comes back through onReadImageFinish keyed by id.
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        bitmapCache.clear();
        List<Long> actionIds = new ArrayList<>();
        List<String> imagePaths = new ArrayList<>();
        if (actionType == ActionController.ActionType.My_new) {
            for (int i = 0; i < newActions.size(); i++) {
                actionIds.add(newActions.get(i).actionId);
                imagePaths.add(newActions.get(i).actionImagePath);
            }
            ((ActionController) controller).loadImages(actionIds, imagePaths);
        }
    }

    /**
     * 读取离线动画记录列表
     */
    private void loadDownloadActions() {
        ((ActionController) controller).readDownloadHistory();
        // The previous dialog is cancelled before a new one replaces it. Any exception from
        // cancelling, including when no dialog exists yet, is caught and printed.
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This dialog stays up until a data callback cancels it, such as onReadMyDownLoadHistory.
        dialog = ChangeDialog.create(this);
        dialog.show();
    }

    /**
     * 我的创建动作绑定
     *
     * @param item
     * @param contentView
     */
    private void bindNewActionView(Map<String, Object> item, View contentView) {
        // The logo comes from bitmapCache by the row's actionId. With no cached bitmap, the logo
        // SimpleAdapter set stays. A missing cache or a row object that is not a NewActionInfo is
        // caught and printed.
        ImageView actionLogoView = (ImageView) contentView.findViewById(R.id.action_logo);
        RelativeLayout stateLayout = (RelativeLayout) contentView.findViewById(R.id.lay_state);
        try {
            Bitmap bitmap = bitmapCache.get(((NewActionInfo) item.get("map_val_action")).actionId);
            if (bitmap != null) {
                actionLogoView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is set again on each bind because row views are recycled, and it must
        // capture the row now shown. A tap plays the action only when the robot is connected and
        // the row is not already marked playing.
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.isRobotDisconnected()) {
                    Toast.makeText(PlayActionActivity.this, PlayActionActivity.this.getResources().getString(R.string.ui_action_connect_robot), Toast.LENGTH_SHORT).show();
                } else {
                    if (!(Boolean) item.get("map_val_action_is_playing")) {
                        playAction(item);
                    }
                }
            }
        });
    }

    /**
     * 下载项目绑定
     *
     * @param item
     * @param contentView
     */
    private void bindDownloadView(Map<String, Object> item, View contentView) {
        // Glide loads the action's image path into the logo, showing sec_action_logo until it
        // arrives, which replaces the resource SimpleAdapter bound.
        ImageView actionLogoView = (ImageView) contentView.findViewById(R.id.action_logo);
        String url = ((ActionInfo) item.get("map_val_action")).actionImagePath;
        Glide.with(this).load(url).fitCenter().placeholder(R.drawable.sec_action_logo).into(actionLogoView);
        ImageView stateImageView = (ImageView) contentView.findViewById(R.id.img_state);
        TextView progressText = (TextView) contentView.findViewById(R.id.txt_progress);
        RelativeLayout stateLayout = (RelativeLayout) contentView.findViewById(R.id.lay_state);
        // The download state picks the state icon. Both finished states show the play drawable but
        // are skinned under different names. downing spins the icon and shows a percent. Other
        // states, such as not_download, change none of these views here.
        if ((ActionController.DownloadState) item.get("map_val_action_download_state") == ActionController.DownloadState.download_finish) {
            // 下载完成未发送到机器人
            progressText.setVisibility(View.GONE);
            stateImageView.clearAnimation();
            stateImageView.setImageResource(R.drawable.sec_online_paly);
            SkinManager.getInstance().changeViewSkin(stateImageView, "sec_online_paly");
        } else if ((ActionController.DownloadState) item.get("map_val_action_download_state") == ActionController.DownloadState.send_finish) {
            // 下载完成发送到机器人
            progressText.setVisibility(View.GONE);
            stateImageView.clearAnimation();
            stateImageView.setImageResource(R.drawable.sec_online_paly);
            SkinManager.getInstance().changeViewSkin(stateImageView, "actionlib_item_play_icon");
        } else if ((ActionController.DownloadState) item.get("map_val_action_download_state") == ActionController.DownloadState.downing) {
            // 正在下载
            stateImageView.setImageResource(R.drawable.actionlib_item_downloading_icon);
            SkinManager.getInstance().changeViewSkin(stateImageView, "actionlib_item_downloading_icon");
            stateImageView.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            // The rotation animation is loaded on each bind, and the linear interpolator keeps its
            // speed constant.
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.turn_around_anim);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            stateImageView.startAnimation(operatingAnim);
            // Progress is stored as a Double, and the int cast drops the fraction, so 37.9 shows
            // as "37%".
            double value = 0;
            value += (Double) item.get("map_val_action_download_progress");
            progressText.setText((int) value + "%");
        }
        // A tap does nothing while another row is marked playing. For a download_finish row, the
        // row is kept in pendingAction and the file is sent to the robot, and onSendFileFinish
        // later plays it. A send_finish row plays at once, and rows still downloading ignore the
        // tap.
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.isRobotDisconnected()) {
                    Toast.makeText(PlayActionActivity.this, PlayActionActivity.this.getResources().getString(R.string.ui_action_connect_robot), Toast.LENGTH_SHORT).show();
                } else {
                    if (!(Boolean) item.get("map_val_action_is_playing")) {
                        if ((ActionController.DownloadState) item.get("map_val_action_download_state") == ActionController.DownloadState.download_finish) {
                            // 发送到机器人
                            pendingAction = item;
                            ((ActionController) controller).sendToRobot((ActionInfo) item.get("map_val_action"));
                        } else if ((ActionController.DownloadState) item.get("map_val_action_download_state") == ActionController.DownloadState.send_finish) {
                            // 点击播放按钮
                            playAction(item);
                        }
                    }
                }
            }
        });
    }

    /**
     * 正常项目绑定
     *
     * @param item        决策依据
     * @param contentView 绑定目标
     */
    private void bindNormalView(Map<String, Object> item, View contentView) {
        // In plain browsing the playing row shows the animated GIF and hides the state icon, and
        // the other rows do the reverse.
        if (startType == ActionController.StartType.nomal_type) {
            GifImageView gifImageView = (GifImageView) contentView.findViewById(R.id.gif_playing);
            ImageView imgState = (ImageView) contentView.findViewById(R.id.img_state);
            if ((Boolean) item.get("map_val_action_is_playing")) {
                gifImageView.setVisibility(View.VISIBLE);
                imgState.setVisibility(View.INVISIBLE);
            } else {
                gifImageView.setVisibility(View.INVISIBLE);
                imgState.setVisibility(View.VISIBLE);
            }
            // The row view is cast to ScrollLayout, so the row layouts used here must be one.
            // goBack with 0, unlike the 500 used in onScrollRight, closes a recycled row left open
            // by an earlier swipe.
            contentView.setOnTouchListener(new ItemTouchListener(contentView, this, item));
            ((ScrollLayout) contentView).goBack(0, null);
            // The rename and delete buttons revealed by the swipe each open a dialog for this
            // row's action, with this activity as the listener.
            contentView.findViewById(R.id.btn_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CycleListener.create(PlayActionActivity.this, PlayActionActivity.this, item.get("map_val_action"), actionType).show();
                }
            });
            contentView.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionListListener.create(PlayActionActivity.this, PlayActionActivity.this, item.get("map_val_action")).show();
                }
            });
        } else if (startType == ActionController.StartType.select_type_single) {
            // Single selection marks the row whose raw action string equals selectedAction.
            // Multiple selection checks the static list on ActionController, so picks made here
            // are shared with other screens that read it.
            if (((String) item.get("map_val_action")).equals(selectedAction)) {
                ((ImageView) contentView.findViewById(R.id.img_sel)).setBackgroundResource(R.drawable.sec_select);
            } else {
                ((ImageView) contentView.findViewById(R.id.img_sel)).setBackgroundResource(R.drawable.sec_unselect);
            }
        } else {
            if (ActionController.selectedActions.contains((String) item.get("map_val_action"))) {
                ((ImageView) contentView.findViewById(R.id.img_sel)).setBackgroundResource(R.drawable.sec_select);
            } else {
                ((ImageView) contentView.findViewById(R.id.img_sel)).setBackgroundResource(R.drawable.sec_unselect);
            }
        }
    }

    /**
     * 载入列表数据
     *
     * @param word
     */
    private void loadListData(String word) {
        // The list is rebuilt in place for the current search word, and an empty word lists
        // everything. The source depends on actionType, and the adapter is notified once at the
        // end.
        if (actionItems != null) {
            actionItems.clear();
        }
        DebugLog.Logger.log("playing_gif_test", "loadListData:map_val_action_is_playing-->all false");
        // For downloads the rows come from two sources. Repository actions are added only when the
        // word is empty, and history records follow, filtered by a case-sensitive contains.
        if (actionType == ActionController.ActionType.My_download) {
            // Both arrays are indexed by actionType minus one: 1 is basic, 2 is dance and 3 is
            // story. So type 2 gives index 1, the dance icon and word. Any other type throws, and
            // the exception is caught below.
            int[] logoImages = new int[]{
                    R.drawable.gamepad_actions_basic_s_icon,
                    R.drawable.sec_dance_icon_s,
                    R.drawable.sec_story_icon_s
            };
            String[] baseTypeWords = new String[]{
                    getStringByName("ui_action_type_basic"),
                    getStringByName("ui_action_type_dance"),
                    getStringByName("ui_action_type_story")
            };
            if (word.equals("")) {
                for (int i = 0; i < downloadActions.size(); i++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("map_val_action", downloadActions.get(i));
                    item.put("map_val_action_logo_res", R.drawable.sec_action_logo);
                    item.put("map_val_action_name", downloadActions.get(i).actionName);
                    try {
                        item.put("map_val_action_type_logo_res", logoImages[downloadActions.get(i).actionType - 1]);
                        item.put("map_val_action_type_name", baseTypeWords[downloadActions.get(i).actionType - 1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The cast binds before the multiply, so the fraction is dropped before
                    // scaling: an actionTime of 12.7 becomes 12, then 12000.
                    item.put("map_val_action_time", TimeFormatter.formatTime((int) downloadActions.get(i).actionTime * 1000));
                    if (downloadActions.get(i).actionDesciber == null || downloadActions.get(i).actionDesciber.equals("")) {
                        item.put("map_val_action_disc", getResources().getString(R.string.ui_action_no_description));
                    } else {
                        item.put("map_val_action_disc", downloadActions.get(i).actionDesciber);
                    }
                    String name = downloadActions.get(i).hts_file_name;
                    String nowName = getPlayingName();
                    // The file name is compared without its extension, taking the text before the
                    // first dot. "wave.hts" is compared as "wave", and "a.b.hts" as "a". A null
                    // file name never marks the row playing.
                    if (name != null && nowName.equals(name.split("\\.")[0])) {
                        item.put("map_val_action_is_playing", true);
                    } else {
                        item.put("map_val_action_is_playing", false);
                    }
                    // Repository actions start as downing at 0. onReportProgress and
                    // onDownLoadFileFinish later update these rows by actionId.
                    item.put("map_val_action_download_state", ActionController.DownloadState.downing);
                    item.put("map_val_action_download_progress", new Double(0));
                    actionItems.add(item);
                }
            }
            // recordList and downloadActions are both set in onReadMyDownLoadHistory just before
            // that callback calls this method.
            for (int i = 0; i < recordList.size(); i++) {
                if (recordList.get(i).action.actionName.contains(word)) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("map_val_action", recordList.get(i).action);
                    item.put("map_val_action_logo_res", R.drawable.sec_action_logo);
                    item.put("map_val_action_name", recordList.get(i).action.actionName);
                    try {
                        item.put("map_val_action_type_logo_res", logoImages[recordList.get(i).action.actionType - 1]);
                        item.put("map_val_action_type_name", baseTypeWords[recordList.get(i).action.actionType - 1]);
                    } catch (Exception e) {
                        // An out-of-range type on a history record falls back to index 1, the
                        // dance icon, and adds no type name.
                        item.put("map_val_action_type_logo_res", logoImages[1]);
                    }
                    item.put("map_val_action_time", TimeFormatter.formatTime((int) recordList.get(i).action.actionTime * 1000));
                    if (recordList.get(i).action.actionDesciber == null || recordList.get(i).action.actionDesciber.equals("")) {
                        item.put("map_val_action_disc", getResources().getString(R.string.ui_action_no_description));
                    } else {
                        item.put("map_val_action_disc", recordList.get(i).action.actionDesciber);
                    }
                    String name = recordList.get(i).action.hts_file_name;
                    String nowName = getPlayingName();
                    if (name != null && nowName.equals(name.split("\\.")[0])) {
                        item.put("map_val_action_is_playing", true);
                    } else {
                        item.put("map_val_action_is_playing", false);
                    }
                    // 判断是否机器人中的动作
                    boolean onRobot = false;
                    // A record counts as on the robot when some robot name plus ".hts" equals its
                    // file name, for example "wave" with "wave.hts". Such rows become send_finish
                    // and play directly. The rest become download_finish and must be sent first.
                    if (actionsJson != null) {
                        for (int robotIndex = 0; robotIndex < actionsJson.length(); robotIndex++) {
                            try {
                                if ((actionsJson.get(robotIndex).toString() + ".hts").equals(name)) {
                                    onRobot = true;
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (onRobot) {
                        item.put("map_val_action_download_state", ActionController.DownloadState.send_finish);
                    } else {
                        item.put("map_val_action_download_state", ActionController.DownloadState.download_finish);
                    }
                    actionItems.add(item);
                }
            }
        } else if (actionType == ActionController.ActionType.My_new) {
            for (int i = 0; i < newActions.size(); i++) {
                // Created actions are filtered case-sensitively. They all show the basic type text
                // with actionTypeIcon, which is set for My_new in bindPortraitViews.
                if (newActions.get(i).actionName.contains(word)) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("map_val_action", newActions.get(i));
                    item.put("map_val_action_logo_res", R.drawable.sec_action_logo);
                    item.put("map_val_action_name", newActions.get(i).actionName);
                    item.put("map_val_action_type_name", getResources().getString(R.string.ui_action_type_basic));
                    item.put("map_val_action_type_logo_res", actionTypeIcon);
                    item.put("map_val_action_time", TimeFormatter.formatTime(newActions.get(i).getTitleTime()));
                    item.put("map_val_action_disc", newActions.get(i).actionDesciber);
                    if (getPlayingName().equals(newActions.get(i).actionName)) {
                        item.put("map_val_action_is_playing", true);
                    } else {
                        item.put("map_val_action_is_playing", false);
                    }
                    item.put("map_val_action_is_playing", false);
                    actionItems.add(item);
                }
            }
            // Thumbnails are requested after the rows exist, so each image can land on its row
            // when onReadImageFinish notifies the adapter.
            requestImages();
        } else if (actionsJson != null) {
            // For other categories every robot name is a row. Names outside Custom drop their
            // first character, which is the prefix, so "#Wave" shows as "Wave", while
            // map_val_action keeps the raw entry used for selecting and playing.
            for (int i = 0; i < actionsJson.length(); i++) {
                Map<String, Object> item = new HashMap<>();
                item.put("map_val_action_logo_res", R.drawable.sec_action_logo);
                try {
                    item.put("map_val_action", actionsJson.get(i));
                    String name;
                    if (actionType == ActionController.ActionType.Custom_type) {
                        name = actionsJson.get(i).toString();
                    } else {
                        name = actionsJson.get(i).toString().substring(1);
                    }
                    // This filter ignores case, so "wa" matches "Wave". It runs on the displayed
                    // name, after the prefix is removed.
                    if (!name.toLowerCase().contains(word.toLowerCase())) {
                        continue;
                    }
                    item.put("map_val_action_name", name);
                } catch (JSONException e) {
                    // An entry that cannot be read still gets a row with the no-action text, since
                    // the filter above is skipped on that path.
                    item.put("map_val_action_name", getResources().getString(R.string.ui_action_no_action));
                }
                item.put("map_val_action_type_logo_res", actionTypeIcon);
                item.put("map_val_action_type_name", actionTypeName);
                item.put("map_val_action_time", getResources().getString(R.string.ui_action_no_time));
                item.put("map_val_action_disc", getResources().getString(R.string.ui_action_no_description));
                item.put("map_val_action_is_playing", false);
                actionItems.add(item);
            }
        }
        // This recomputes every row's playing flag by its displayed name, overriding the flags set
        // above. For download rows, the earlier check on the file name is replaced by a check on
        // actionName.
        refreshPlayingState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Each row whose displayed name equals getPlayingName is marked playing and every other row is
     * cleared. After a finish the last action's row therefore stays marked.
     */
    private void refreshPlayingState() {
        for (int i = 0; i < actionItems.size(); i++) {
            // The match is on the displayed name, so the prefix-stripped names from loadListData
            // must equal the names the controller reports.
            if (((String) actionItems.get(i).get("map_val_action_name")).equals(getPlayingName())) {
                actionItems.get(i).put("map_val_action_is_playing", true);
            } else {
                actionItems.get(i).put("map_val_action_is_playing", false);
            }
        }
    }

    /**
     * 列表界面事件绑定
     */
    private void setupPortraitListeners() {
        CommonCtrl.initCtrlAmin(getWindow().getDecorView(), this);
        // 单选确认
        if (startType == ActionController.StartType.select_type_single) {
            // Confirm returns the chosen raw action name with result code 1001 and closes the
            // screen. With nothing selected, the tap does nothing.
            setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (startType == ActionController.StartType.select_type_single) {
                        if (selectedAction != null) {
                            Intent intent = new Intent();
                            intent.putExtra("Return_select_action_name", selectedAction);
                            PlayActionActivity.this.setResult(1001, intent);
                            PlayActionActivity.this.finish();
                        }
                    }
                }
            });
        }
        // 音量条控制
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // userSeeking is true only while a drag is under way. onNoteVol checks it so a volume
            // report from the robot does not move the thumb under the user's finger.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
            }

            // fromUser is not checked. Progress set from code, by onNoteVol or by muting to 0 in
            // onNoteVolState, is also sent to the robot through setVolume.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((ActionController) controller).setVolume(progress);
            }
        });
        // 搜索栏焦点监听
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The search layout is hidden while the field has focus and shown again once focus
                // leaves.
                if (hasFocus) {
                    searchLayout.setVisibility(View.GONE);
                } else {
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // 搜索栏文本监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reloads the list with the field's full text. The empty-string
                // concatenation turns the Editable into a String.
                String word = "" + s;
                onSearchChanged(word);
            }
        });
        // 词条列表选择事件
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item clicks act only in the selection modes, because in plain browsing taps go
                // through the row's touch listener. Single mode replaces selectedAction, and
                // multiple mode adds the action to the shared list or removes it. The adapter is
                // then notified so the marks redraw.
                if (startType != ActionController.StartType.nomal_type) {
                    Object item = actionItems.get(position).get("map_val_action");
                    if (startType == ActionController.StartType.select_type_single) {
                        selectedAction = (String) item;
                    } else {
                        try {
                            if (ActionController.selectedActions.contains((String) item)) {
                                ActionController.selectedActions.remove((String) item);
                            } else {
                                ActionController.selectedActions.add((String) item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // 词条播放暂停/播放
        pauseButton.setOnClickListener(new View.OnClickListener() {
            // Pause is ignored within 1500 ms of lastCommandTime, which is set only by a row tap
            // in onActionClick. After a tap at time t, a pause at t+1000 is dropped and one at
            // t+1500 is sent. The pause itself does not restart the window.
            @Override
            public void onClick(View v) {
                // 避免短时间执行多次（1500毫秒内）
                if (lastCommandTime == null || new Date(System.currentTimeMillis()).getTime() - lastCommandTime.getTime() >= 1500) {
                    ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_pause_or_continue, "", actionType);
                }
            }
        });
        // 执行掉电
        powerLostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Powering off needs a confirmation first, and only a confirmed answer sends it,
                // within the same 1500 ms rule as pause.
                ConfirmDialog.create(PlayActionActivity.this, getResources().getString(R.string.ui_action_cutoff_warning), getResources().getString(R.string.ui_common_cancel), getResources().getString(R.string.ui_common_confirm), new ConfirmListener() {
                    @Override
                    public void onConfirm(boolean confirmed) {
                        if (confirmed) {
                            // 避免短时间执行多次（1500毫秒内）
                            if (lastCommandTime == null || new Date(System.currentTimeMillis()).getTime() - lastCommandTime.getTime() >= 1500) {
                                ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_lost_power, "", actionType);
                            }
                        }
                    }
                }).show();
            }
        });
        // 默认动作
        View.OnClickListener defaultClick = new View.OnClickListener() {
            // The default command has no time window and is shared by both portrait default
            // buttons.
            @Override
            public void onClick(View v) {
                ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_default, "", actionType);
            }
        };
        defaultButton.setOnClickListener(defaultClick);
        defaultButtonM.setOnClickListener(defaultClick);
        // 词条播放停止
        View.OnClickListener stopClick = new View.OnClickListener() {
            // Besides the 1500 ms window, stop is skipped only when both state checks say playback
            // is over. If either still shows activity, the command is sent.
            @Override
            public void onClick(View v) {
                // 避免短时间执行多次（1500毫秒内）
                if ((lastCommandTime == null || new Date(System.currentTimeMillis()).getTime() - lastCommandTime.getTime() >= 1500)
                        && (((ActionController) controller).getPlayState() != PlayConstants.PlayState.action_finish || ((ActionController) controller).getPlayerStatus() != ActionPlayerStatus.PlayStatus.STOPING)) {
                    ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_Stop, "", actionType);
                }
            }
        };
        stopButtonM.setOnClickListener(stopClick);
        stopButton.setOnClickListener(stopClick);
        // 开启夜灯
        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionController) controller).switchLight();
            }
        });
        // 启动静音
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionController) controller).switchVolume();
            }
        });
        // 设置循环词条
        cycleButton.setOnClickListener(new View.OnClickListener() {
            // Any earlier loop choice is cleared and current playback is stopped. The action
            // browser then opens in loop-selection mode with request code 1001, and its answer is
            // handled in onActivityResult.
            @Override
            public void onClick(View v) {
                if (ActionController.selectedActions == null) {
                    ActionController.selectedActions = new ArrayList<>();
                }
                ActionController.selectedActions.clear();
                if (((ActionController) controller).getPlayState() != PlayConstants.PlayState.action_finish || ((ActionController) controller).getPlayerStatus() != ActionPlayerStatus.PlayStatus.STOPING) {
                    ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_Stop, "", actionType);
                }
                Intent intent = new Intent().setClass(PlayActionActivity.this, ActionsMainActivity.class);
                intent.putExtra("Start_Tpye", ActionController.StartType.select_type_multiple_cycle);
                PlayActionActivity.this.startActivityForResult(intent, 1001);
            }
        });
        // 开始播放循环词条
        startCycleButton.setOnClickListener(new View.OnClickListener() {
            // The start-cycle button is visible only in loop selection. It needs at least one
            // chosen action, then returns them as JSON array text with Return_select_finish set to
            // true.
            @Override
            public void onClick(View v) {
                // 检查所选动作数量
                if (ActionController.selectedActions.size() < 1) {
                    Toast.makeText(PlayActionActivity.this, getResources().getString(R.string.ui_action_cycle_empty), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    try {
                        intent.putExtra("Return_select_action_name", new JSONArray(ActionController.selectedActions).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("Return_select_finish", true);
                    PlayActionActivity.this.setResult(1001, intent);
                    PlayActionActivity.this.finish();
                }
            }
        });
        // In loop selection the back button still hands back the partial choice, marked not
        // finished, and the hardware back key does the same through onKeyDown.
        if (startType == ActionController.StartType.select_type_multiple_cycle) {
            setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnCycleResult();
                    finish();
                }
            });
        }
    }

    /**
     * The result is set only in loop-selection mode. In other modes the screen closes with no
     * result set here.
     */
    private void returnCycleResult() {
        if (startType == ActionController.StartType.select_type_multiple_cycle) {
            Intent intent = new Intent();
            intent.putExtra("Return_select_action_name", new JSONArray(ActionController.selectedActions).toString());
            intent.putExtra("Return_select_finish", false);
            PlayActionActivity.this.setResult(1001, intent);
        }
    }

    private void onSearchChanged(String word) {
        loadListData(word);
    }

    /**
     * 绑定事件监听
     */
    @Override
    protected void initListeners() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupLandscapeListeners();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupPortraitListeners();
        }
    }

    /**
     * 选择界面事件绑定
     */
    private void setupLandscapeListeners() {
        // Landscape back closes the screen without a result. OK returns selectedAction with code
        // 1001 but does nothing until a cell has been chosen.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayActionActivity.this.finish();
            }
        });
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedAction != null) {
                    Intent intent = new Intent();
                    intent.putExtra("Return_select_action_name", selectedAction);
                    PlayActionActivity.this.setResult(1001, intent);
                    PlayActionActivity.this.finish();
                }
            }
        });
        actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position is applied to actionsJson directly. This matches the cells
                    // because landscape has no search, and loadListData("") adds one row per entry
                    // in order. The stored value is the raw entry with its prefix.
                    selectedAction = actionsJson.get(position).toString();
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void notePlayStart(List<String> list, final ActionInfo info, PlayConstants.PlaybackState playbackState) {
        // For downloads, a start with a known action is written to the play history before the
        // display is updated.
        if (((ActionController) controller).getActionType() == ActionController.ActionType.My_download && info != null) {
            ((ActionController) controller).recordPlayedAction(info);
        }
        // The display work is posted through handler: the pause icon, the prefix-stripped name,
        // and cancelling any pending hide timer so the pad is not hidden during the new play. A
        // null info throws inside the try and is only printed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
                    String name = info.actionName;
                    if (!name.equals("")) {
                        if ("#@%".contains("" + name.toCharArray()[0])) {
                            name = name.substring(1);
                        }
                    }
                    actionNameText.setText(name);
                    actionNameMText.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (hideTimer != null) {
                        hideTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void notePlayPause(List<String> list, PlayConstants.PlaybackState playbackState) {
        // For downloads the history record is updated on pause. Unlike notePlayStart, the icon
        // change runs directly rather than through handler.
        if (((ActionController) controller).getActionType() == ActionController.ActionType.My_download) {
            ((ActionController) controller).updatePlayRecord();
        }
        try {
            pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notePlayContinue(List<String> list, PlayConstants.PlaybackState playbackState) {
        // Resume follows pause: the history record is updated for downloads, and the button goes
        // back to the pause icon.
        if (((ActionController) controller).getActionType() == ActionController.ActionType.My_download) {
            ((ActionController) controller).updatePlayRecord();
        }
        try {
            pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notePlayFinish(List<String> list, final PlayConstants.PlaybackState playbackState, final String actionName) {
        // The controller's shared state is reset at once, before the display work is posted.
        ActionController.reset();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A finished loop cancels the 20-minute limit timer (a null timer is caught),
                // shows the stop toast and returns the loop button and count to their idle look.
                if (playbackState == PlayConstants.PlaybackState.cycle_action) {
                    try {
                        cycleTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DebugLog.Logger.log("循环播放功能", actionName + "停止播放，停止类型：" + playbackState.name());
                    Toast.makeText(PlayActionActivity.this, getResources().getString(R.string.ui_action_cycle_stop), Toast.LENGTH_SHORT).show();
                    // 恢复初始状态
                    DebugLog.Logger.log("循环播放功能", "重置UI");
                    cycleButton.setBackgroundResource(R.drawable.action_control_cycle_icon_ft);
                    cycleNumText.setVisibility(View.GONE);
                }
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DebugLog.Logger.log("playing_gif_test", "notePlayFinish:map_val_action_is_playing-->all false");
                // Only rows marked playing whose name differs from getPlayingName are cleared. The
                // row of the last action stays marked.
                for (int i = 0; i < actionItems.size(); i++) {
                    if ((Boolean) actionItems.get(i).get("map_val_action_is_playing")) {
                        if (!((String) actionItems.get(i).get("map_val_action_name")).equals(getPlayingName())) {
                            actionItems.get(i).put("map_val_action_is_playing", false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // 5000 ms after a finish, the control pad is hidden. A pending hide timer is
                // cancelled first, and the timer is cancelled and cleared once it has run.
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                hideTimer = new Timer();
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (((ActionController) controller).getPlayState() == PlayConstants.PlayState.action_finish) {
                                    findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
                                }
                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                }
                                hideTimer = null;
                            }
                        });
                    }
                }, 5000);
            }
        });
    }

    @Override
    public void notePlayChargingError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PlayActionActivity.this, PlayActionActivity.this.getResources().getString(R.string.ui_settings_play_during_charging_tips), Toast.LENGTH_SHORT).show();
                ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_Stop, "", actionType);
                ActionController.reset();
            }
        });
    }

    /**
     * These id-based download events are ignored. The overloads that take an ActionInfo drive the
     * download rows instead.
     */
    @Override
    public void onGetFileLenth(long id, double length) {

    }

    @Override
    public void onStopDownloadFile(long id, DownloadEvents.DownloadResult res) {

    }

    @Override
    public void onReportProgress(long id, double cur) {

    }

    @Override
    public void onDownLoadFileFinish(long id, DownloadEvents.DownloadResult res) {

    }

    @Override
    public void onPausePlay() {
        // A pause reported by the robot switches the button to the play icon on the handler
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFinishPlay() {
        // This mirrors notePlayFinish without the loop handling or the controller reset, and it
        // shows the play icon rather than the pause icon. Its 5000 ms hide timer works the same
        // way.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_play_icon_ft));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DebugLog.Logger.log("playing_gif_test", "onFinishPlay:map_val_action_is_playing-->all false");
                for (int i = 0; i < actionItems.size(); i++) {
                    if ((Boolean) actionItems.get(i).get("map_val_action_is_playing")) {
                        if (!((String) actionItems.get(i).get("map_val_action_name")).equals(getPlayingName())) {
                            actionItems.get(i).put("map_val_action_is_playing", false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                if (hideTimer != null) {
                    hideTimer.cancel();
                }
                hideTimer = new Timer();
                hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (((ActionController) controller).getPlayState() == PlayConstants.PlayState.action_finish) {
                                    findViewById(R.id.lay_ctrl_pad).setVisibility(View.GONE);
                                }
                                if (hideTimer != null) {
                                    hideTimer.cancel();
                                }
                                hideTimer = null;
                            }
                        });
                    }
                }, 5000);
            }
        });
    }

    @Override
    public void onGetFileLenth(ActionInfo info, double length) {

    }

    @Override
    public void onStopDownloadFile(ActionInfo info, DownloadEvents.DownloadResult res) {

    }

    @Override
    public void onReportProgress(final ActionInfo info, final double progress) {
        // Only the download list has progress rows. Each matching row gets the new value, and the
        // adapter is notified for each match. The value later shows truncated, so 37.9 appears as
        // 37%.
        if (actionType == ActionController.ActionType.My_download) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < actionItems.size(); i++) {
                        // Rows are matched by actionId. In the download list every row's
                        // map_val_action is an ActionInfo, so this cast holds for that type only,
                        // which the actionType check above ensures.
                        if (((ActionInfo) actionItems.get(i).get("map_val_action")).actionId == info.actionId) {
                            actionItems.get(i).put("map_val_action_download_progress", progress);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDownLoadFileFinish(final ActionInfo info, final DownloadEvents.DownloadResult res) {
        // Success moves the row to download_finish, so the next tap sends it to the robot. Any
        // other result sets not_download. The adapter is notified once after the loop.
        if (actionType == ActionController.ActionType.My_download) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < actionItems.size(); i++) {
                        if (((ActionInfo) actionItems.get(i).get("map_val_action")).actionId == info.actionId) {
                            if (res == DownloadEvents.DownloadResult.success) {
                                actionItems.get(i).put("map_val_action_download_state", ActionController.DownloadState.download_finish);
                            } else {
                                actionItems.get(i).put("map_val_action_download_state", ActionController.DownloadState.not_download);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> list) {

    }

    @Override
    public void onChangeFinish(ActionInfo info) {
        // After a change reported for an action, the download or created list is read again from
        // its source. Other categories are not reloaded here.
        if (actionType == ActionController.ActionType.My_download) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadDownloadActions();
                }
            });
        } else if (actionType == ActionController.ActionType.My_new) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadNewActions();
                }
            });
        }
    }

    @Override
    public void onNoteNoUser() {

    }

    @Override
    public void onReadActionsFinish(List<String> names) {
        // Downloads take the robot's names across all categories, which loadListData uses to tell
        // whether a record is already on the robot, and then reread the history. Other categories
        // take their own names, close the dialog and rebuild.
        if (actionType == ActionController.ActionType.My_download) {
            actionsJson = new JSONArray(((ActionController) controller).getActionsJson(ActionController.ActionType.All));
            loadDownloadActions();
        } else {
            actionsJson = new JSONArray(((ActionController) controller).getActionsJson(actionType));
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadListData("");
        }
    }

    @Override
    public void onNoteVol(final int vol) {
        // Landscape has no volume bar, so reports are ignored there. In portrait, setProgress
        // triggers onProgressChanged, which sends the same level back through setVolume.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!userSeeking) {
                volumeSeekBar.setProgress(vol);
            }
        }
    }

    @Override
    public void onNoteVolState(final boolean soundOn) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Restoring happens only while savedVolume is negative. Once it has been flipped back
            // to positive, a second sound-on report does not send the level again.
            if (soundOn) {
                if (savedVolume < 0) {
                    savedVolume = savedVolume * -1;
                    ((ActionController) controller).setVolume(savedVolume);
                }
                volumeButton.setBackgroundResource(R.drawable.action_control_sound_icon_ft);
            } else {
                if (volumeSeekBar.getProgress() != 0) {
                    // Muting stores the current volume as a negative number, so a negative
                    // savedVolume means "muted, with this level to restore". For example, progress
                    // 40 becomes -40 here, and unmuting above turns it back into 40 and sends it
                    // to the robot. A progress of 0 leaves the earlier saved value in place.
                    savedVolume = volumeSeekBar.getProgress() * -1;
                }
                // Setting the bar to 0 also triggers onProgressChanged, which sends a volume of 0
                // to the robot.
                volumeSeekBar.setProgress(0);
                volumeButton.setBackgroundResource(R.drawable.action_control_silence_icon_ft);
            }
        }
    }

    @Override
    public void onReadMyDownLoadHistory(String s, List<ActionRecordInfo> list) {
        // Both lists are stored before loadListData runs, because the download branch reads both.
        // downloadActions comes from the shared ActionRepository.
        recordList = list;
        downloadActions = ActionRepository.getInstance(this).getActions();
        loadListData("");
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendFileStart() {
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading dialog is swapped for a SyncDialog. onSendFileUpdateProgress casts dialog to
        // SyncDialog, so progress reports are expected only while this dialog is current.
        dialog = SyncDialog.create(this);
        ((SyncDialog) dialog).showMessage(getString(R.string.ui_remote_select_robot_synchoronizing));
    }

    @Override
    public void onSendFileBusy() {
        // A busy or failed send closes the dialog. pendingAction keeps its row, but it plays only
        // after a finished send.
        Toast.makeText(this, getString(R.string.ui_remote_synchoronize_busy), Toast.LENGTH_SHORT).show();
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendFileError() {
        Toast.makeText(this, getString(R.string.ui_remote_select_robot_synchoronize_failed), Toast.LENGTH_SHORT).show();
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendFileFinish(int state) {
        // After a successful send the robot names are read again, so the record can show as on the
        // robot, and the row that started the send is played.
        Toast.makeText(this, getString(R.string.ui_remote_select_robot_synchoronize_success), Toast.LENGTH_SHORT).show();
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ActionController) controller).readActions();
        // Plays the row whose tap started the sync in bindDownloadView. Sending a file and then
        // playing is a two-step flow, and pendingAction links the two steps.
        playAction(pendingAction);
    }

    @Override
    public void onSendFileCancel() {
        Toast.makeText(this, getString(R.string.ui_remote_select_robot_synchoronize_cancel), Toast.LENGTH_SHORT).show();
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendFileUpdateProgress(String progress) {
        ((SyncDialog) dialog).updateProgress(progress);
    }

    @Override
    public void noteLightOn() {
        // The light icon is set directly, without posting through handler.
        lightButton.setBackgroundResource(R.drawable.action_control_light_sel_icon_ft);
    }

    @Override
    public void noteLightOff() {
        lightButton.setBackgroundResource(R.drawable.action_control_light_icon_ft);
    }

    @Override
    public void noteChangeFinish(final boolean success, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A non-empty message is shown in every case. Only success shows the loading
                // dialog and reads the robot's names again.
                if (!message.equals("")) {
                    Toast.makeText(PlayActionActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                if (success) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog = ChangeDialog.create(PlayActionActivity.this);
                    dialog.show();
                    ((ActionController) controller).readActions();
                }
            }
        });
    }

    @Override
    public void noteTFPulled() {

    }

    @Override
    public void syncServerDataEnd(List<Map<String, Object>> list) {

    }

    @Override
    public void noteDeleteActionStart(int delete) {

    }

    @Override
    public void noteDeleteActionFinish(boolean success, String message) {

    }

    @Override
    public void onPlaying() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    pauseButton.setBackground(getResources().getDrawable(R.drawable.action_control_pause_icon_ft));
                    // This shows getLastActionName as it is, without removing the prefix that
                    // notePlayStart strips.
                    String name = ((ActionController) controller).getLastActionName();
                    actionNameText.setText(name);
                    actionNameMText.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnMark = false;
        // A back key press sets the loop result if needed, closes the screen and consumes the
        // event. Other keys return false and are not passed to the superclass here.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            returnCycleResult();
            finish();
            returnMark = true;
        }
        return returnMark;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 1001 is the request code used by the cycle button. A missing intent or extra,
            // or text that is not a JSON array, throws into the outer catch. The cycle list, toast
            // and timer are then left untouched.
            if (requestCode == 1001) {
                Bundle bundle = data.getExtras();
                JSONArray jsonArray = new JSONArray(bundle.getString("Return_select_action_name"));
                ((ActionController) controller).setCycleActions(jsonArray);
                // 开始计时20分钟播放时间限制
                Toast.makeText(PlayActionActivity.this, getResources().getString(R.string.ui_action_cycle_too_long), Toast.LENGTH_SHORT).show();
                // Any earlier limit timer is cancelled, and a null timer on first use is caught.
                // The new timer sends stop after 1,200,000 ms, which is 20 × 60 × 1000, or 20
                // minutes. Its task runs on the Timer thread.
                try {
                    cycleTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cycleTimer = new Timer();
                cycleTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_Stop, "", actionType);
                    }
                }, 1200000);
                // The button and count switch to the looping look, with the count read back from
                // the controller after setCycleActions.
                if (jsonArray != null) {
                    cycleButton.setBackgroundResource(R.drawable.action_control_cycle_sel_icon);
                    cycleNumText.setVisibility(View.VISIBLE);
                    cycleNumText.setText("" + ((ActionController) controller).getCycleCount());
                } else {
                    cycleButton.setBackgroundResource(R.drawable.action_control_cycle_icon_ft);
                    cycleNumText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollLeft(View view) {
        DebugLog.Logger.log("滑动监听", view.hashCode() + "-->滑动");
        // A swipe left opens the row to show its buttons over 500. Download rows hide rename and
        // open by 75 dp, and other rows open by 150 dp, both converted to pixels by DensityUtils.
        if (actionType == ActionController.ActionType.My_download) {
            view.findViewById(R.id.btn_rename).setVisibility(View.GONE);
            ((ScrollLayout) view).beginScrollX(DensityUtils.dip2px(this, 75), 500, null);
        } else {
            ((ScrollLayout) view).beginScrollX(DensityUtils.dip2px(this, 150), 500, null);
        }
    }

    @Override
    public void onScrollRight(View view) {
        ((ScrollLayout) view).goBack(500, null);
    }

    @Override
    public void onActionClick(final Map<String, Object> item) {
        // Taps are dropped when they come within 800 ms of the previous tap. The first tap counts
        // as 800 and passes. lastClickTime is updated before the check, so dropped taps also
        // restart the wait: taps at 0, 500, 1000 and 1600 ms act only at 0 and 1600.
        Date now = new Date(System.currentTimeMillis());
        float sinceLastClick = 800;
        if (lastClickTime != null) {
            sinceLastClick = now.getTime() - lastClickTime.getTime();
        }
        lastClickTime = now;
        if (sinceLastClick < 800) {
            return;
        }
        // A tap that passes also starts the 1500 ms window that blocks the pause, power-off and
        // stop buttons.
        lastCommandTime = new Date(System.currentTimeMillis());
        // Only plain browsing outside downloads opens the editor, and only when the robot is
        // connected. Playback is stopped first, and the row's action goes to ActionsEditActivity
        // in edit mode, converted to a Parcelable by PG.
        if (startType == ActionController.StartType.nomal_type && actionType != ActionController.ActionType.My_download) {
            if (controller.isRobotDisconnected()) {
                Toast.makeText(this, getResources().getString(R.string.ui_action_connect_robot), Toast.LENGTH_SHORT).show();
            } else {
                ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_Stop, "", actionType);
                Intent intent = new Intent();
                intent.putExtra("StartTypeStr", ActionsConstants.StartTypeConstants.edit_type);
                intent.putExtra("NewActionInfo", PG.convertParcelable(item.get("map_val_action")));
                intent.setClass(this, ActionsEditActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Play is sent with the raw action object, and the row is marked playing before the robot
     * confirms. The pending hide timer is cancelled (a null timer is caught) and the pad is shown.
     */
    public void playAction(Map<String, Object> item) {
        ((ActionController) controller).doCommand(ActionController.ActionCommand.Do_play, item.get("map_val_action"), actionType);
        DebugLog.Logger.log("playing_gif_test", "playAction:map_val_action_is_playing-->true");
        item.put("map_val_action_is_playing", true);
        try {
            hideTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.lay_ctrl_pad).setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemIndex(int index) {

    }

    @Override
    public void onConfirmed(boolean did, String title, Object info) {
        // A confirmed dialog renames the action in the current category to the entered title.
        if (did) {
            ((ActionController) controller).renameAction(info, actionType, title);
        }
    }

    @Override
    public void onConfirmed(boolean did, Object info) {
        // A confirmed dialog deletes the action from the current category.
        if (did) {
            ((ActionController) controller).deleteAction(info, actionType);
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onReadNewActionsFinish(List<NewActionInfo> list) {
        // The created actions are stored and the list rebuilt, which also requests their
        // thumbnails through requestImages.
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        newActions = list;
        this.loadListData("");
    }

    @Override
    public void onChangeNewActionsFinish() {

        // After a change to the created actions, the list is read again behind a loading dialog.
        loadNewActions();
    }

    /**
     * 读取我创建的动作列表
     */
    private void loadNewActions() {
        ((ActionController) controller).readNewActions();
        // This works like loadDownloadActions: the read is started, then the old dialog is swapped
        // for a loading dialog, which onReadNewActionsFinish closes.
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = ChangeDialog.create(this);
        dialog.show();
    }

    @Override
    public void onFrameDo(int frame) {

    }

    @Override
    public void onReadImageFinish(Bitmap bitmap, long id) {
        // bitmapCache must already exist, since requestImages creates it before any image is asked
        // for. The map is written on the calling thread, and only the redraw is posted through
        // handler.
        bitmapCache.put(id, bitmap);
        try {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWriteDataFinish(long id, DataResult dataResult) {

    }

    @Override
    public void onReadCacheSize(int size) {

    }

    @Override
    public void onClaerCache() {

    }

    @Override
    public void onReadFileStrFinish(String name, String data, boolean result, long id) {

    }

    @Override
    public void onWriteFileStrFinish(String name, boolean result, long id) {

    }

    @Override
    public void notePlayCycleNext(final String nextName) {
        // The next loop action is matched by displayed name, so nextName must use the same form
        // shown in the rows. Flags are set on the calling thread, and only the redraw is posted.
        for (int i = 0; i < actionItems.size(); i++) {
            if (((String) actionItems.get(i).get("map_val_action_name")).equals(nextName)) {
                actionItems.get(i).put("map_val_action_is_playing", true);
            } else {
                actionItems.get(i).put("map_val_action_is_playing", false);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onReadCollocationRecordFinish(boolean type, String message, List<ActionColloInfo> list) {

    }

    @Override
    public void onCollocateFinish(long id, boolean collocate, String colloName) {

    }

    @Override
    public void onCollocateRmoveFinish(boolean collocate) {

    }

    @Override
    public void onNoteDataChaged(Bitmap bitmap, long id) {

    }
}
