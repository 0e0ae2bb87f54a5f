/*
 * Shows one library action with its name, description, counters, a preview video, a comment list,
 * and buttons to praise, download, collect and share it. onCreate parses the action from the
 * intent and creates the presenter, and initViews then asks the presenter for the download
 * history, the full detail and the comments before finding the views; initListeners wires the
 * clicks afterwards. Results come back through the ActionsDataListener, share-SDK and dialog
 * callbacks. Many of them change views through uiHandler, either as posted Runnables or as
 * messages 1001 (video position), 1002 (an avatar arrived) and 1003 (download finished).
 * actionInfo, historyRecords, comments and commentAvatars are shared between these callbacks and
 * the click handlers, and the detail reply replaces actionInfo before playback starts.
 */
package com.alderen.alpha1s.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tracking.analytics.EventTracker;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.PlayConstants.PlaybackState;
import com.alderen.alpha1s.business.thrid_party.IWeiXinListener;
import com.alderen.alpha1s.business.thrid_party.MyFaceBook;
import com.alderen.alpha1s.business.thrid_party.MyTencent;
import com.alderen.alpha1s.business.thrid_party.MyTwitter;
import com.alderen.alpha1s.business.thrid_party.MyWeiBo;
import com.alderen.alpha1s.business.thrid_party.MyWeiXin;
import com.alderen.alpha1s.core.loader.HeadImageLoader;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.data.BitmapLoader;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.TimeFormatter;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionOnlineInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BannerInfo;
import com.alderen.alpha1s.data.model.CommentInfo;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.ConfirmDialog;
import com.alderen.alpha1s.ui.dialog.ConfirmListener;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.dialog.ShareMessageHandler;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionsDataListener;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 动作库详情界面
 */
public class ActionsLibPreViewActivity extends BaseActivity implements IWeiboHandler.Response, IUiListener, IWeiXinListener,
        ActionLoadCallback, ConfirmListener, ActionsDataListener {
    private Button backButton;                  /**返回按钮*/

    private TextView actionNameText;            /**动作名称**********************************************************************/
    private TextView actionDescText;            /**动作描述**/
    private TextView praiseCountText;           /**动作点赞数量**/
    private TextView browseCountText;           /**动作浏览数量**/
    private TextView commentCountText;          /**动作评论数量**/
    private TextView downloadProgressText;      /**下载进度****/
    private ImageView typeIcon;                 /**动作类型图片**/
    private ImageView praiseIcon;               /**是否已经点过赞的图片**/
    private ImageView downloadIcon;             /**下载图片**/
    private ImageView downloadingCircle;        /**下载中旋转圈**/
    private ImageView collectIcon;              /**是否已经添加过自编程的图标***/
    private ImageView shareIcon;                /**分享图标**/

    private EditText commentInput;              /**评论输入框*/
    private Button sendCommentButton;           /**发送评论按钮**/
    private ListView commentList;               /**评论列表**/
    private RelativeLayout noCommentLayout;     /**没有评论时的界面***********************************************************/

    /**
     * Binds commentData rows to the item layout by five map keys. Its getView override also reads
     * comments by the same position, so comments and commentData must keep the same length and
     * order.
     */
    private SimpleAdapter commentAdapter;       /**评论列表数据适配器*******************************************************/
    /**
     * Replaced as a whole by each onCommentsLoaded call; the adapter indexes it by list position.
     */
    private List<CommentInfo> comments;         /**评论信息列表*/
    /**
     * Created once in initViews and then cleared and refilled in place, so the adapter keeps
     * pointing at the same list.
     */
    private List<Map<String, Object>> commentData;      /**评论的数据列表*/

    /**
     * Null until onReadHistoryFinish sets it, and isActionDownloaded treats null as not
     * downloaded. A successful download (message 1003) appends a record for the current action.
     */
    private List<ActionRecordInfo> historyRecords;   /**已经下载的动作的历史记录*********************************************************/

    /**
     * Keyed by comment id. onCommentsLoaded creates it as a synchronized map before it starts the
     * avatar loader, which fills it through onNoteDataChaged.
     */
    private Map<Long, Bitmap> commentAvatars;     /**评论用户头像************************************************************/

    private ImageView loadingImage;             /**视频缓冲显示图片**/
    private TextView currentTimeText;           /**当前视频播放时间**/
    private TextView totalTimeText;             /**视频总时长**/
    private SeekBar progressBar;                /**播放进度条**/
    private VideoView videoView;                /**视频播放控件**/
    private ImageView playPauseButton;          /**播放／暂停按钮**/
    private ConfirmDialog loginDialog;     /** 登陆提示*/
    /**
     * Kept apart from loginDialog so the data-usage prompt and the login prompt never replace each
     * other.
     */
    private ConfirmDialog cellularDialog;  /** 流量消耗提示*/
    /**
     * Loaded once in initViews as the video's background and recycled in onDestroy.
     */
    private Bitmap coverBitmap;                 /**视频封面图**/
    /**
     * Replaced on every onPrepared. It is cancelled when message 1001 reports position 0, before
     * each replacement, and in onDestroy.
     */
    private Timer progressTimer;                /** 播放进度显示管理器***/
    private Animation rotateAnimation;          /**旋转动画*/
    /**
     * Lets togglePlayPause resume the prepared video instead of loading the URI again.
     */
    private boolean pausedByUser = false;         /**是否是用户的暂停操作**/
    /**
     * Set in onPrepared. It is the divisor for the seek bar percentage in message 1001 and for the
     * pause check in togglePlayPause.
     */
    private int videoDuration;                    /**视频总时长****/
    /**
     * Last percentage reported by the MediaPlayer buffering listener; togglePlayPause refuses a
     * pause unless the position lies inside it.
     */
    private int bufferedPercent;                 /**视频缓冲百分比**/

    private RelativeLayout shareLayout;         /**分享功能布局**/
    private Button cancelShareButton;           /**取消分享按钮**/
    private ImageButton qqButton;               /**分享到QQ按钮***/
    private ImageButton faceButton;             /**分享到facebook按钮***/
    private ImageButton twitterButton;          /**分享到推特按钮***/
    private ImageButton qqZoneButton;           /**分享到QQ空间按钮****/
    private ImageButton weixinButton;           /**分享到微信按钮***/
    private ImageButton weixinMomentsButton;    /**分享到微信朋友圈按钮**/
    private ImageButton weiboButton;            /**分享到微博按钮****/
    /**
     * Filled by onShareAddressReady. Each share target appends the action id to it to build the
     * shared link.
     */
    private String shareUrlPrefix = null;       /**第三方跳转页面前缀**/

    private ActionInfo actionInfo;              /**当前动作信息********************************************************************/
    /**
     * The three times are static, so they belong to the class and not to one screen, and the
     * debounce carries over when the screen is closed and opened again.
     */
    private static Date lastCollectTime = null;    /**上次自编程点击处理的时间**/
    private static Date lastPraiseTime = null;     /**上次点赞点击处理的时间**/
    private static Date lastPlayTime = null;       /**上次播放点击处理的时间**/

    /**
     * Read from the "Start_type_key" extra in onCreate; onResume and onConfirm read and change it.
     */
    private ActionsPresenter2.PresenterType startType;


    @Override
    protected void onResume() {
        // On each resume of a message start, the share message from the intent is handled again.
        // onConfirm switches startType so this stops after a successful login.
        if (startType == ActionsPresenter2.PresenterType.message_type) {
            // Requires the intent to carry extras; this activity receives the outcome of the
            // message handling in onConfirm.
            ShareMessageHandler.create(this, (String) getIntent().getExtras().get("Action_message_key"), this).handle();
        }
        // The share panel is closed on every return to the screen, whatever state it had when the
        // screen was left.
        shareLayout.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * 界面消息处理
     */
    private Handler uiHandler = new Handler() {
        // Dispatches on msg.what: 1001 updates the video position, 1002 refreshes the comment
        // rows, 1003 shows a download result; any other code is ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //进度更新
            if (msg.what == 1001) {
                // The position in milliseconds, taken by the timer task from
                // videoView.getCurrentPosition().
                int pos = (Integer) msg.obj;
                //已经达到总时长的末端
                if (pos == 0) {
                    // A position of 0 is taken as the end of playback: polling stops, the button
                    // shows the play image and the total time text is reset.
                    progressTimer.cancel();
                    playPauseButton.setBackgroundResource(R.drawable.play_playing);
                    totalTimeText.setText("/00:00");
                }
                DebugLog.Logger.log("视频播放功能测试", hashCode() + ":" + pos);
                currentTimeText.setText(TimeFormatter.formatTime(pos));
                // Converts milliseconds to a 0-100 seek bar value with integer math, for example
                // 30000 * 100 / 120000 = 25.
                progressBar.setProgress(pos * 100 / videoDuration);
            } else if (msg.what==1002){//评论LIST数据处理
                // Re-runs getView for the visible rows, so an avatar that onNoteDataChaged just
                // stored replaces the default logo.
                commentAdapter.notifyDataSetChanged();
            } else if (msg.what == 1003) {
                // 下载完成的提示
                downloadingCircle.clearAnimation();
                downloadingCircle.setVisibility(View.INVISIBLE);
                // Every result other than success restores the download icon and shows the
                // action's download count again.
                if ((DownloadEvents.DownloadResult) msg.obj != DownloadEvents.DownloadResult.success) {
                    downloadIcon.setImageResource(R.drawable.action_lib_download);
                    downloadProgressText.setText(actionInfo.actionDownloadTime + "");//下载失败，显示动作的下载量
                } else {
                    downloadIcon.setImageResource(R.drawable.action_lib_downloaded);
                    downloadProgressText.setText(getResources().getString(R.string.ui_common_complete));//下载成功，显示已下载
                    // Recording the finished download makes isActionDownloaded return true, so the
                    // next tap on the download icon opens PlayActionActivity instead of
                    // downloading again.
                    ActionRecordInfo record = new ActionRecordInfo();
                    record.isDownLoadSuccess = true;
                    record.action = actionInfo;
                    historyRecords.add(record);
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions_lib_pre_view);
        // Builds the action from the string extra "Action_key" through getThiz; this is the data
        // shown until onJsonResult brings the full detail.
        actionInfo = new ActionInfo().getThiz((String) getIntent().getExtras().get("Action_key"));
        try {
            // A missing key gives null rather than the fallback, because casting null does not
            // throw; only a failing lookup or cast reaches the catch.
            startType = (ActionsPresenter2.PresenterType) getIntent().getExtras().get("Start_type_key");
        } catch (Exception e) {
            startType = ActionsPresenter2.PresenterType.nomal_type;
        }
        // The presenter must exist before initViews, which calls it at once. initViews must run
        // before initListeners, which attaches listeners to the views found there.
        presenter = new ActionsPresenter2(this, this);
        initViews();
        initListeners();
        // The Weibo share is set up once per creation. When the activity is recreated from saved
        // state, the launching intent is handed to the Weibo handler with this activity as the
        // response target.
        MyWeiBo.initMyWeiBoShare(this);
        if (savedInstanceState != null) {
            MyWeiBo.doHandleWeiboResponse(getIntent(), this);
        }
    }


    @Override
    protected void onDestroy() {
        // The bitmap is the video's background drawable from initViews; it is recycled only once
        // and never reused after this point.
        if (coverBitmap != null && !coverBitmap.isRecycled())
            coverBitmap.recycle();
        // The video's progress updates end with the page.
        if (progressTimer != null)
            progressTimer.cancel();
        super.onDestroy();
    }

    /**
     * Sends three presenter requests first (history, detail, comments) and shows the loading
     * dialog. It then finds every view, prepares the cover and the comment adapter, and fills the
     * texts from the intent's action through refreshActionInfo. The replies arrive later in
     * onReadHistoryFinish, onJsonResult and onCommentsLoaded.
     */
    @Override
    protected void initViews() {
        ((ActionsPresenter2) presenter).readHistory();

        //获取动作更详细的介绍文字
        ((ActionsPresenter2) presenter).loadActionDetail(actionInfo);

        //加载本动作的评论
        ((ActionsPresenter2) presenter).loadComments("" + actionInfo.actionId);

        // This dialog stays up until the first comment load reaches onCommentsLoaded.
        if (loadingDialog == null)
            loadingDialog = LoadingDialog.create(this, this);
        // The user may dismiss the dialog before the comments arrive; onCommentsLoaded closes it
        // only if it is still showing.
        loadingDialog.setCancelableByUser(true);
        loadingDialog.show();

        backButton = (Button) findViewById(R.id.btn_back);

        sendCommentButton = (Button) findViewById(R.id.txt_send_comment);
        commentCountText = (TextView) findViewById(R.id.txt_comments);
        browseCountText = (TextView) findViewById(R.id.txt_sees);
        noCommentLayout = (RelativeLayout) findViewById(R.id.lst_no_comment);
        downloadProgressText = (TextView) findViewById(R.id.downloading_progress);

        commentInput = (EditText) findViewById(R.id.edt_comment);
        praiseCountText = (TextView) findViewById(R.id.txt_praise);
        praiseIcon = (ImageView) findViewById(R.id.img_praise);
        downloadIcon = (ImageView) findViewById(R.id.img_download);
        downloadingCircle = (ImageView) findViewById(R.id.img_downloading_circle);
        collectIcon = (ImageView) findViewById(R.id.img_collocation);
        shareIcon = (ImageView) findViewById(R.id.img_share);

        shareLayout = (RelativeLayout) findViewById(R.id.lay_share_to);
        cancelShareButton = (Button) findViewById(R.id.btn_cancel_share);
        qqButton = (ImageButton) findViewById(R.id.btn_to_qq);
        qqZoneButton = (ImageButton) findViewById(R.id.btn_to_qq_zone);
        weixinButton = (ImageButton) findViewById(R.id.btn_to_qq_weixin);
        weixinMomentsButton = (ImageButton) findViewById(R.id.btn_to_qq_weixin_pengyouquan);
        weiboButton = (ImageButton) findViewById(R.id.btn_to_qq_weibo);
        faceButton = (ImageButton) findViewById(R.id.btn_to_face);
        twitterButton = (ImageButton) findViewById(R.id.btn_to_twitter);

        typeIcon = (ImageView) findViewById(R.id.img_type);

        actionNameText = (TextView) findViewById(R.id.txt_action_name);

        actionDescText = (TextView) findViewById(R.id.txt_action_disc);

        loadingImage = (ImageView) findViewById(R.id.img_loading);

        currentTimeText = (TextView) findViewById(R.id.txt_current_time);

        totalTimeText = (TextView) findViewById(R.id.txt_totle_time);

        progressBar = (SeekBar) findViewById(R.id.sbr_produce);
        // The seek bar only displays progress; message 1001 moves it, and touch input is off.
        progressBar.setEnabled(false);

        videoView = (VideoView) findViewById(R.id.vvw_main);

        // The cover is built only when none exists or it has been recycled, sized from 200 dp and
        // the current display width.
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            coverBitmap = BitmapLoader.loadBitmap(getResources(), R.drawable.pic, DensityUtils.dip2px(this, 200.0F),
                    getWindowManager().getDefaultDisplay().getWidth());
            coverBitmap = BitmapLoader.scaleBitmap(coverBitmap, getWindowManager().getDefaultDisplay().getWidth(), DensityUtils.dip2px(this, 200.0F), false);
        }

        // The cover stays as the background until onPrepared makes it transparent.
        videoView.setBackground(new BitmapDrawable(coverBitmap));
        playPauseButton = (ImageView) findViewById(R.id.img_pause_or_continue);

        commentList = (ListView) findViewById(R.id.lst_comment);

        commentData = new ArrayList<>();

        // The head key holds a drawable id (the default logo), which SimpleAdapter sets as the
        // image resource before the override below can swap in a loaded avatar.
        commentAdapter = new SimpleAdapter(this, commentData, R.layout.layout_commment_item, new String[]{"map_val_comment_user_head",
                "map_val_comment_user_name", "map_val_comment_user_index", "map_val_comment_user_comment", "map_val_comment_user_comment_time"},
                new int[]{R.id.img_user_head, R.id.txt_user_name, R.id.txt_user_index, R.id.txt_comment, R.id.txt_time}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Lets super bind the texts and the default logo, then looks up the comment at the
                // same position. The cached avatar is applied if one exists. Any exception leaves
                // the default logo, including a null commentAvatars before the first load.
                View view = super.getView(position, convertView, parent);
                CommentInfo comment = comments.get(position);
                try {
                    Bitmap bm = commentAvatars.get(comment.comment_id);
                    ImageView head = (ImageView) view.findViewById(R.id.img_user_head);
                    if (bm != null)
                        head.setImageBitmap(bm);
                } catch (Exception e) {
                }
                return view;
            }
        };

        // Shows nothing until onCommentsLoaded fills commentData.
        commentList.setAdapter(commentAdapter);

        //显示基本信息
        refreshActionInfo();
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each activity result is passed to Tencent's SDK with this activity as its IUiListener,
		// so QQ share outcomes reach onComplete, onError or onCancel.
		Tencent.onActivityResultData(requestCode, resultCode, data, this);
	}

    /**
     * 绑定监听
     */
    @Override
    protected void initListeners() {
        // One listener closes the screen for both the back button and its surrounding layout.
        View.OnClickListener backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(backClickListener);
        findViewById(R.id.btn_back_lay).setOnClickListener(backClickListener);
        // Runs once the video URI set in togglePlayPause is ready. It clears the cover and
        // spinner, records the duration, restarts the position polling and starts tracking
        // buffering.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.setBackgroundColor(Color.TRANSPARENT);
                loadingImage.clearAnimation();
                loadingImage.setVisibility(View.INVISIBLE);
                totalTimeText.setText("/" + TimeFormatter.formatTime(videoView.getDuration()));
                // videoDuration is only valid from here on, since the progress math in message
                // 1001 and in togglePlayPause divides by it.
                videoDuration = videoView.getDuration();
                // On the first prepare progressTimer is still null; the exception is caught so a
                // new timer can still be created.
                try {
                    progressTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playPauseButton.setBackgroundResource(R.drawable.play_pause);
                // A fresh Timer is needed because a cancelled Timer cannot schedule again. It
                // polls every 1000 ms after a 1000 ms delay and hands the position to uiHandler as
                // message 1001.
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.obj = videoView.getCurrentPosition();
                        uiHandler.sendMessage(msg);
                    }
                }, 1000, 1000);
                // Only the latest percentage is kept, for the pause rule in togglePlayPause.
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        bufferedPercent = percent;
                        DebugLog.Logger.log("视频缓冲", percent + "");
                    }
                });
            }
        });
        // Shows the no-video toast and stops the loading spinner.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_no_video), Toast.LENGTH_SHORT).show();
                loadingImage.clearAnimation();
                loadingImage.setVisibility(View.INVISIBLE);
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not report completion.
                return true;
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        // Rejects empty text with a toast. Otherwise it measures the text in GBK bytes against a
        // limit of 140 and sends the comment through the presenter; the reply comes back in
        // onCommentSent.
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentInput.getText().toString().equals("")) {
                    Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_no_common), Toast.LENGTH_SHORT).show();
                } else {
                    int num = 0;
                    try {
                        // In GBK each Chinese character is two bytes and ASCII one, so 70 Chinese
                        // characters (140 bytes) pass and 71 (142) are refused. If the charset
                        // were missing, num stays 0 and the text passes.
                        num = commentInput.getText().toString().getBytes("GBK").length;
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (num > 140) {
                        Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_about_feedback_input_too_long), Toast.LENGTH_SHORT).show();
                    } else {
                        ((ActionsPresenter2) presenter).sendComment(actionInfo.actionId, commentInput.getText().toString());
                        // The analytics event is logged when the request is sent, not when
                        // onCommentSent reports success.
                        HashMap<String, String> param = new HashMap<>();
                        param.put("actionId", actionInfo.actionId + "");
                        param.put("action_name", actionInfo.actionName);
                        EventTracker.trackEvent(ActionsLibPreViewActivity.this, "onActionComm", param);
                    }
                }
            }
        });
        // Refuses an action that is already praised with a toast. Otherwise it debounces taps by
        // 800 ms and asks the presenter to praise; onPraiseChanged updates the count.
        praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionInfo.isPraise == 1)
                    Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_re_praise), Toast.LENGTH_SHORT).show();
                else {
                    Date now = new Date(System.currentTimeMillis());
                    // Starting at 800 lets the first tap ever pass. The last time is stored even
                    // for a dropped tap, so taps 500 ms apart keep being dropped after the first
                    // one.
                    float time = 800;
                    if (lastPraiseTime != null)
                        time = now.getTime() - lastPraiseTime.getTime();
                    lastPraiseTime = now;
                    if (time < 800){
                        return;
                    }
                    ((ActionsPresenter2) presenter).praiseAction(actionInfo.actionId);
                }
            }
        });
        // If the action is not in the download history, this starts a download and shows the
        // spinner, but only when the presenter accepts it. If it is already downloaded, a
        // connected robot is required before PlayActionActivity opens with the My_download action
        // type.
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isActionDownloaded()) {
                    if (((ActionsPresenter2) presenter).startDownload(actionInfo)) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("actionId", actionInfo.actionId + "");
                        param.put("action_name", actionInfo.actionName);
                        EventTracker.trackEvent(ActionsLibPreViewActivity.this, "onActionDownload", param);
                        showDownloadingAnimation();
                    }
                }else {
                    // The check is made before starting PlayActionActivity, so without a robot
                    // only the toast is shown.
                    if (presenter.isRobotDisconnected()) {
                        Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_connect_robot), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent start = new Intent().setClass(ActionsLibPreViewActivity.this, PlayActionActivity.class);
                    start.putExtra("Start_Tpye", ActionController.StartType.nomal_type);
                    start.putExtra("action_info", "");
                    start.putExtra("action_type", ActionController.ActionType.My_download);
                    startActivity(start);
                }
            }
        });
        // Uses the same 800 ms debounce as praising. It then adds or removes the collocation
        // depending on isCollect; onCollocateFinish and onCollocateRmoveFinish update the icon.
        collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date now = new Date(System.currentTimeMillis());
                float time = 800;
                if(lastCollectTime != null)
                    time = now.getTime()- lastCollectTime.getTime();
                lastCollectTime = now;
                if(time<800){
                    return;
                }
                if (actionInfo.isCollect == 1) {
                    ((ActionsPresenter2) presenter).removeCollocation(actionInfo);
                } else
                    ((ActionsPresenter2) presenter).addCollocation(actionInfo);
            }
        });

        // Shows the loading dialog and requests the share address. onShareAddressReady closes the
        // dialog and opens the share panel.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.create(ActionsLibPreViewActivity.this, ActionsLibPreViewActivity.this);
                }
                loadingDialog.show();
                ((ActionsPresenter2) presenter).requestShareAddress(actionInfo);
            }
        });
        // Only hides the panel; shareUrlPrefix keeps the last address.
        cancelShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareLayout.getVisibility() == View.VISIBLE)
                    shareLayout.setVisibility(View.GONE);
            }
        });
        // One listener serves every share button and tells them apart by view id. Each target gets
        // shareUrlPrefix followed by the action id, for example prefix + 123. The final 0 or 1
        // separates the weixinButton target from the weixinMomentsButton target.
        View.OnClickListener shareButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == qqButton.getId())
                    MyTencent.doShareQQ(ActionsLibPreViewActivity.this, actionInfo, shareUrlPrefix + actionInfo.actionId, ActionsLibPreViewActivity.this);
                else if (v.getId() == qqZoneButton.getId())
                    MyTencent.doShareQQKongjian(ActionsLibPreViewActivity.this, actionInfo, shareUrlPrefix + actionInfo.actionId, ActionsLibPreViewActivity.this);
                else if (v.getId() == weixinButton.getId())
                    MyWeiXin.doShareToWeiXin(shareUrlPrefix + actionInfo.actionId, actionInfo, ActionsLibPreViewActivity.this, ActionsLibPreViewActivity.this, 0);
                else if (v.getId() == weixinMomentsButton.getId())
                    MyWeiXin.doShareToWeiXin(shareUrlPrefix + actionInfo.actionId, actionInfo, ActionsLibPreViewActivity.this, ActionsLibPreViewActivity.this, 1);
                else if (v.getId() == weiboButton.getId())
                    MyWeiBo.doShareWeiBo(ActionsLibPreViewActivity.this, actionInfo, shareUrlPrefix + actionInfo.actionId);
                else if (v.getId() == faceButton.getId())
                    MyFaceBook.doShareFaceBook(ActionsLibPreViewActivity.this, actionInfo, shareUrlPrefix + actionInfo.actionId);
                else if (v.getId() == twitterButton.getId()) {
                    MyTwitter.doShareTwitter(ActionsLibPreViewActivity.this, actionInfo, shareUrlPrefix + actionInfo.actionId);
                }
            }
        };
        qqButton.setOnClickListener(shareButtonClickListener);
        qqZoneButton.setOnClickListener(shareButtonClickListener);
        weixinButton.setOnClickListener(shareButtonClickListener);
        weixinMomentsButton.setOnClickListener(shareButtonClickListener);
        weiboButton.setOnClickListener(shareButtonClickListener);
        faceButton.setOnClickListener(shareButtonClickListener);
        twitterButton.setOnClickListener(shareButtonClickListener);

    }

    //开启下载进度动画
    private void showDownloadingAnimation() {
        // The animation is loaded once and reused. onReportProgress calls this for each progress
        // report, and the hasStarted check keeps repeated calls from restarting the rotation.
        if (rotateAnimation == null)
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.turn_around_anim);
        downloadIcon.setImageResource(R.drawable.actionlib_downloading_cloud);
        downloadingCircle.setVisibility(View.VISIBLE);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        if (!rotateAnimation.hasStarted())
            downloadingCircle.startAnimation(rotateAnimation);
    }

    //关闭下载进度动画
    private void hideDownloadingAnimation() {
        // Used when the history shows the action as already downloaded, leaving the icon in the
        // downloaded state.
        downloadingCircle.setVisibility(View.INVISIBLE);
        downloadIcon.setImageResource(R.drawable.action_lib_downloaded);
        downloadingCircle.clearAnimation();
    }

    /**
     * 播放/暂停
     */
    private void togglePlayPause() {
        // Records the tap time, but the gap is only compared with 0 here, so only a clock that
        // went backwards makes a tap return early.
        Date now = new Date(System.currentTimeMillis());
        float time = 500;
        if(lastPlayTime != null)
            time = now.getTime()- lastPlayTime.getTime();
        lastPlayTime = now;
        if(time<0){
            return;
        }
        Uri uri = null;
        // A null video path makes Uri.parse throw; uri then stays null and the user sees the
        // no-video toast.
        try {
            uri = Uri.parse(actionInfo.actionVideoPath);
        }catch (Exception e){

        }
        //尚未获取到视频的URL
        if (uri == null) {
            Toast.makeText(this, getResources().getString(R.string.ui_action_no_video), Toast.LENGTH_SHORT).show();
            return;
        }
        // A pause is allowed only while the position lies inside the buffered part. For example,
        // with a 100000 ms video at 40000 ms the position is 40%: buffering at 41% gives 40 >= 40
        // and the tap is ignored, while 60% allows the pause. A position or buffer below 1 is also
        // ignored.
        if (videoView.isPlaying()) {
            // 只有在已缓冲的范围内播放时才允许暂停
            if (videoView.getCurrentPosition() < 1 || bufferedPercent < 1 || videoView.getCurrentPosition() * 100 / videoDuration >= bufferedPercent - 1) {
                return;
            }
            videoView.pause();
            pausedByUser = true;
            playPauseButton.setBackgroundResource(R.drawable.play_playing);
        } else {
            // After a user pause the prepared video resumes where it was, without loading the URI
            // again.
            if (pausedByUser) {
                videoView.start();
                pausedByUser = false;
                playPauseButton.setBackgroundResource(R.drawable.play_pause);
                return;
            }
            // This is a fresh load. The spinner runs until onPrepared or onError stops it, and
            // setVideoURI followed by start triggers preparation.
            Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.turn_around_anim);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(loadingAnimation);
            videoView.setVideoURI(uri);
            MediaController mediaController = new MediaController(this);
            mediaController.setBackgroundColor(getResources().getColor(R.color.actions_lib_video_crl));
            mediaController.setAnchorView(findViewById(R.id.lay_ctrl));
            videoView.start();
        }
    }

    //判断本界面显示的动作是否已经被下载过
    private boolean isActionDownloaded() {
        // Scans the history for the current action's id; a null history counts as not downloaded.
        if (historyRecords != null) {
            for (int i = 0; i < historyRecords.size(); i++) {
                if (historyRecords.get(i).action.actionId == actionInfo.actionId)
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void initData() {

    }

    /**
     * 加载评论完成
     * @param comments 评论数据集
     */
    @Override
    public void onCommentsLoaded(List<CommentInfo> comments) {
        // The avatar map is created once and kept across comment reloads, so avatars already
        // loaded stay cached by comment id.
        if(this.commentAvatars==null)
            this.commentAvatars = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
        this.comments = comments;
        // Clears the list in place so the adapter, which holds this same list, sees the new rows.
        if(this.commentData!=null)
            this.commentData.clear();
        // The empty-comment layout is hidden and the count set only for a non-empty list; an empty
        // list leaves both as they were.
        if (this.comments != null && this.comments.size() != 0) {
            noCommentLayout.setVisibility(View.INVISIBLE);
            commentCountText.setText(this.comments.size()+"");
        }
        List<String> userImages = new ArrayList<>();
        List<Long> commentIds = new ArrayList<>();
        // Builds one row map per comment and collects each user image and comment id in the same
        // order for the avatar loader.
        for (int i = 0; i < this.comments.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            userImages.add(this.comments.get(i).user_image);
            commentIds.add(this.comments.get(i).comment_id);
            map.put("map_val_comment_user_head", R.drawable.alpha_logo);
            map.put("map_val_comment_user_name", this.comments.get(i).user_name);
            // Floor label counted down from the list size, for example with 5 comments the first
            // row reads "5 F" and the last "1 F".
            map.put("map_val_comment_user_index", this.comments.size() - i + " F");
            map.put("map_val_comment_user_comment", this.comments.get(i).comment_context);
            map.put("map_val_comment_user_comment_time", this.comments.get(i).comment_new_time);
            this.commentData.add(map);
        }
        commentAdapter.notifyDataSetChanged();
        // Avatars are requested 50 dp square. Each one arrives through onNoteDataChaged with its
        // comment id.
        HeadImageLoader.getInstance().loadImages(commentIds, userImages, this, DensityUtils.dip2px(this, 50.0F), DensityUtils.dip2px(this, 50.0F), -1);
        // Closes the dialog shown by initViews or onCommentSent, if the user has not already
        // dismissed it.
        if(loadingDialog!=null&&loadingDialog.isShowing())
            loadingDialog.cancel();
    }

    /**
     * 加载评论头像完成
     * @param avatar 评论头像
     * @param commentId 评论id
     */
    @Override
    public void onNoteDataChaged(Bitmap avatar, long commentId) {
        // Stores the avatar first, then sends message 1002 so the rows are redrawn on uiHandler's
        // thread and getView finds it.
        commentAvatars.put(commentId, avatar);
        Message msg = new Message();
        msg.what=1002;
        uiHandler.sendMessage(msg);
    }

    /**
     * 评论结果
     * @param result 评论结果
     */
    @Override
    public void onCommentSent(boolean result) {
        // The input is cleared whether or not sending succeeded.
        commentInput.setText("");
        // On success the whole list is reloaded behind a loading dialog, which onCommentsLoaded
        // closes.
        if(result){
            ((ActionsPresenter2) presenter).loadComments(""+actionInfo.actionId);
            if(loadingDialog == null)
                loadingDialog = LoadingDialog.create(this, this);
            loadingDialog.show();
        }else
            Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_common_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * 点赞回调
     * @param result 点赞结果
     */
    @Override
    public void onPraiseChanged(boolean result) {
        // On success the count is raised locally by one, without a reload; a false result changes
        // nothing.
        if (result) {
            actionInfo.isPraise = 1;
            actionInfo.actionPraiseTime=actionInfo.actionPraiseTime+1;
            praiseCountText.setText(""+actionInfo.actionPraiseTime);
            praiseIcon.setImageResource(R.drawable.im_already_praise);
        }
    }

    //获取一个显示的资源字符串
    private String getStringRes(Context context, int res) {
        return context.getResources().getString(res);
    }

    /**
     * 显示登录提示
     */
    @Override
    public void showLoginDialog() {
        // Created once and shown again on later calls. Confirm opens LoginActivity for a result
        // with "IS_LOGIN_SIGLE" set, and cancel dismisses the dialog.
        if (loginDialog == null) {
            loginDialog = ConfirmDialog.create(this,
                    getStringRes(this, R.string.ui_action_need_login_title),
                    getStringRes(this, R.string.ui_common_cancel),
                    getStringRes(this, R.string.ui_common_confirm),
                    new ConfirmListener() {
                        @Override
                        public void onConfirm(boolean result) {
                            if (result) {
                                Intent intent = new Intent();
                                intent.setClass(ActionsLibPreViewActivity.this, LoginActivity.class);
                                intent.putExtra("IS_LOGIN_SIGLE", true);
                                startActivityForResult(intent, 12306);
                            } else {
                                if (loginDialog != null)
                                    loginDialog.dismiss();
                            }
                        }
                    });
            loginDialog.show();
        } else
            loginDialog.show();
    }


    /**
     * 获取到文件长度
     *
     * @param action 动作信息
     * @param length 文件长度
     */
    @Override
    public void onGetFileLenth(ActionInfo action, double length) {
    }

    /**
     * 停止下载动作
     *
     * @param action 动作信息
     * @param result 下载结果
     */
    @Override
    public void onStopDownloadFile(ActionInfo action, DownloadEvents.DownloadResult result) {

    }

    /**
     * 下载进度通知
     * @param action 动作信息
     * @param progress 进度
     */
    @Override
    public void onReportProgress(ActionInfo action, final double progress) {
        // Reports for other actions are ignored. The percentage is truncated on uiHandler's
        // thread, for example 42.7 shows as "42%".
        if (action.actionId == actionInfo.actionId)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDownloadingAnimation();
                    downloadProgressText.setText((int) progress + "%");
                }
            });
    }

    /**
     * 动作下载完成通知
     * @param action 动作信息
     * @param result 下载结果
     */
    @Override
    public void onDownLoadFileFinish(ActionInfo action, DownloadEvents.DownloadResult result) {
        // Only the current action's result is forwarded, as message 1003 carrying the
        // DownloadResult.
        if (action.actionId == actionInfo.actionId) {
            Message msg = new Message();
            msg.what = 1003;
            msg.obj = result;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * 读取历史记录完成
     * @param readRecords 动作下载历史记录
     */
    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> readRecords) {
        // The field is set before the Runnable is posted, so isActionDownloaded inside it sees the
        // new history.
        this.historyRecords = readRecords;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(isActionDownloaded())
                    hideDownloadingAnimation();
                // The text always shows the action's download count here, whether or not it is
                // downloaded.
                downloadProgressText.setText(""+actionInfo.actionDownloadTime);
            }
        });
    }

    /**
     * 暂停播放
     * @param oldActions 动作播放列表
     * @param status     播放状态
     */
    @Override
    public void notePlayPause(List<String> oldActions, PlaybackState status) {

    }

    /**
     * 继续播放
     * @param oldActions 动作播放列表
     * @param status     播放状态
     */
    @Override
    public void notePlayContinue(List<String> oldActions, PlaybackState status) {

    }

    /**
     * 播放完成
     * @param currentList  当前动作播放列表
     * @param currentState 播放状态
     * @param pkg          播放完成的动作
     */
    @Override
    public void notePlayFinish(List<String> currentList, PlaybackState currentState, String pkg) {

    }

    /**
     * 开始播放
     * @param currentList     当前动作播放列表
     * @param currentPlayItem 开始播放的动作
     * @param status          播放状态
     */
    @Override
    public void notePlayStart(List<String> currentList, ActionInfo currentPlayItem, PlaybackState status) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A Weibo result delivered to the running activity is passed to the Weibo handler, which
        // reports to onResponse.
        MyWeiBo.doHandleWeiboResponse(intent, this);
    }

    @Override
    public void onChangeFinish(ActionInfo action) {

    }

    /**
     * 微博分享完成
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        shareLayout.setVisibility(View.GONE);
        // errCode 0 shows success and 2 is logged and shown as failure; any other code only hides
        // the share panel.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_success), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                DebugLog.Logger.log("第三方分享", "分享失败:" + baseResp.errCode + "," + baseResp.errMsg);
                Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_fail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * QQ分享取消
     */
    @Override
    public void onCancel() {
        // A QQ share that was cancelled only closes the panel, with no toast.
        shareLayout.setVisibility(View.GONE);
    }

    /**
     * QQ分享完成
     * @param response 返回信息
     */
    @Override
    public void onComplete(Object response) {
        shareLayout.setVisibility(View.GONE);
        Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_success), Toast.LENGTH_SHORT).show();

    }

    /**
     * QQ分享出错
     * @param uiError 错误信息
     */
    @Override
    public void onError(UiError uiError) {
        shareLayout.setVisibility(View.GONE);
        DebugLog.Logger.log("第三方分享", "分享失败:" + uiError.errorCode + "," + uiError.errorDetail + "," + uiError.errorMessage);
        Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * 分享链接准备完成
     * @param url 分享链接
     */
    @Override
    public void onShareAddressReady(String url) {
        // The loading dialog from the share tap is closed first. An empty URL means no address was
        // obtained; otherwise the prefix is stored and the panel is shown through uiHandler.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.cancel();
        if (url.equals("")) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_address_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            shareUrlPrefix = url;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    shareLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 微信未安装
     */
    @Override
    public void noteWeixinNotInstalled() {
        shareLayout.setVisibility(View.GONE);
        Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_no_wechat), Toast.LENGTH_SHORT).show();
    }

    /**
     * 分享微信完成
     * @param errCode 分享结果码
     */
    @Override
    public void onWeiXinShareFinish(Integer errCode) {
        // Every branch closes the share panel. -2 shows the cancel message, 0 shows success, and
        // -4 and any other code show failure.
        switch (errCode) {
            case -4:
                shareLayout.setVisibility(View.GONE);
                Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_fail), Toast.LENGTH_SHORT).show();
                break;
            case -2:
                shareLayout.setVisibility(View.GONE);
                Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_cancel), Toast.LENGTH_SHORT).show();
                break;
            case 0:
                shareLayout.setVisibility(View.GONE);
                System.out.println("onComplete-----onWeiXinShareFinish");
                Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_success), Toast.LENGTH_SHORT).show();
                break;
            default:
                shareLayout.setVisibility(View.GONE);
                Toast.makeText(ActionsLibPreViewActivity.this, getResources().getString(R.string.ui_action_share_fail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onLoadComplete() {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, long id) {

    }

    @Override
    public void notePlayChargingError() {

    }

    /**
     * 自编程完成
     *
     * @param actionId 收藏的动作id
     * @param result   结果
     * @param msg      通知
     */
    @Override
    public void onCollocateFinish(final long actionId, final boolean result, String msg) {
        // On uiHandler's thread, a successful result is applied only if it is for the action on
        // screen. A failure leaves the icon unchanged.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result) {
                    if(actionId== actionInfo.actionId){
                        actionInfo.isCollect = 1;
                        collectIcon.setImageResource(R.drawable.action_lib_collected);
                    }

                }
            }
        });
    }

    /**
     * 加载完整动作信息
     * @param result 动作信息数据
     */
    @Override
    public void onJsonResult(final JSONObject result) {
        // The local variable shadows the field; the field is replaced only when parsing yields an
        // action, otherwise the intent's data stays.
        ActionInfo actionInfo = new ActionInfo().getThiz(result.toString());
        if(actionInfo!=null)
            this.actionInfo = actionInfo;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshActionInfo();
                // On Wi-Fi playback starts at once; otherwise the user must confirm the cellular
                // prompt first.
                if (((ActionsPresenter2) presenter).isWifiConnected())
                    togglePlayPause();
                else {
                    //弹出流量消耗提示
                    try {
                        // The data usage prompt has its own dialog, apart from the login prompt.
                        // Any open one is cancelled first, and the first time it is null the
                        // exception is caught.
                        cellularDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Confirm starts playback through togglePlayPause; cancel only dismisses the
                    // dialog.
                    cellularDialog = ConfirmDialog.create(ActionsLibPreViewActivity.this,
                            getStringRes(ActionsLibPreViewActivity.this, R.string.ui_robot_info_upgrade_cellular_message),
                            getStringRes(ActionsLibPreViewActivity.this, R.string.ui_common_cancel),
                            getStringRes(ActionsLibPreViewActivity.this, R.string.ui_common_confirm),
                            new ConfirmListener() {
                                @Override
                                public void onConfirm(boolean result) {
                                    if (result) {
                                        togglePlayPause();
                                    } else if (cellularDialog != null)
                                        cellularDialog.dismiss();
                                }
                            });
                    cellularDialog.show();
                }
            }
        });
    }

    /**
     * 刷新动作详细信息
     */
    private void refreshActionInfo(){
        // Only sets the praised and collected images when their flags are 1; a 0 flag leaves
        // whatever image is already there.
        praiseCountText.setText(actionInfo.actionPraiseTime+"");
        browseCountText.setText(actionInfo.actionBrowseTime+"");
        if (actionInfo.isPraise == 1)
            praiseIcon.setImageResource(R.drawable.im_already_praise);
        if (actionInfo.isCollect == 1 && actionInfo.actionId == actionInfo.actionId)
            collectIcon.setImageResource(R.drawable.action_lib_collected);
        try {
            // actionType 1 to 4 picks the matching drawable, for example type 2 picks the second
            // one. Any other value throws ArrayIndexOutOfBoundsException, which is caught, and the
            // icon keeps its layout image.
            typeIcon.setImageResource(new int[]{R.drawable.actionlib_basic_icon_black, R.drawable.actionlib_dance_icon_black, R.drawable.actionlib_sotry_icon_black, R.drawable.type_base}[actionInfo.actionType - 1]);
            //更新动作类型图片结束
        } catch (Exception e) {
            e.printStackTrace();
        }
        actionNameText.setText(actionInfo.actionName);
        praiseCountText.setText(actionInfo.actionPraiseTime+"");
        actionDescText.setText(actionInfo.actionDesciber);
    }

    /**
     * 取消自编程完成
     *
     * @param result 结果
     */
    @Override
    public void onCollocateRmoveFinish(boolean result) {
        // The flag is cleared at once, while the image change is posted to the icon's view so it
        // runs on the UI thread.
        if (result) {
            actionInfo.isCollect = 0;
            collectIcon.post(new Runnable() {
                @Override
                public void run() {
                    collectIcon.setImageResource(R.drawable.action_lib_collection);
                }
            });
        }
    }

    /**
     * 加载动作列表完成
     * @param actions 动作列表
     */
    @Override
    public void onActionsLoaded(boolean result, String msg, List<ActionInfo> actions) {

    }

    /**
     * 加载自编程动作记录完成回调
     *  @param result   是否获取记录成功
     * @param info     提示信息
     * @param codes    动作记录数据
     */
    @Override
    public void onReadCollocationRecordFinish(boolean result, String info, List<ActionColloInfo> codes) {

    }

    /**
     * 分享消息处理完成
     *
     * @param result 是否留在本界面
     */
    @Override
    public void onConfirm(boolean result) {
        // Staying leaves message mode so onResume stops handling the message. Otherwise the
        // screen closes.
        if (result) {
            // After this, onResume no longer handles the share message from the intent.
            startType = ActionsPresenter2.PresenterType.nomal_type;
        } else {
            finish();
        }
    }

    @Override
    public void notePlayCycleNext(String info) {

    }

    @Override
    public void onOnlineActionsLoaded(boolean result, List<ActionOnlineInfo> actions) {

    }

    /**
     * 动作推荐列表加载完成
     *  @param result  是否加载成功
     * @param info    数据描述
     * @param actions 动作推荐数据
     */
    @Override
    public void onRecommendedLoaded(boolean result, String info, List<ActionInfo> actions) {

    }

    /**
     * 横幅广告加载完成
     *  @param result  是否加载成功
     * @param info    数据描述
     * @param banners 动作广告数据
     */
    @Override
    public void onBannersLoaded(boolean result, String info, List<BannerInfo> banners) {

    }

    /**
     * 动作搜索结果
     *  @param result 是否搜索成功
     * @param info   数据描述
     * @param lstAll 搜索结果
     */
    @Override
    public void onSearchResultLoaded(boolean result, String info, List<ActionInfo> lstAll) {

    }
}
