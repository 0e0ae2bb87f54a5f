/*
 * Lists robot actions of one library category, fetched page by page from ActionsPresenter2, with a
 * case-insensitive name search, a download state for each row and logos loaded on demand. onCreate
 * builds the views and asks for page 1. Results arrive through callbacks such as onActionsLoaded,
 * onReadHistoryFinish, onBitmapLoaded and the download reports, and these update the shared
 * actions list, the row maps in itemData and bitmapCache. buildList turns actions into row maps,
 * and updateDownloadStates then sets each row's state. Each of these changes ends in
 * notifyAdapterChanged, which posts a refresh of the SimpleAdapter. Scrolling drives both the logo
 * requests for the visible range and the request for the next page.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.business.PlayConstants;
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
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionsDataListener;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.utils.DebugLog;
import com.alderen.alpha1s.utils.GsonProvider;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActionsLibActivity extends BaseActivity implements ActionLoadCallback, ActionsDataListener {

    /**
     * Static, so it is shared by every instance of this activity; it holds the time of the last
     * refresh triggered by a logo arrival, and only notifyAdapterChanged reads or writes it.
     */
    private static Date lastNotifyTime = null;
    /**
     * Every action received so far, including those with actionType -1, which never get a row.
     * Page 1 replaces this reference, and later pages are appended to that same list object.
     */
    private List<ActionInfo> actions;
    private TextView titleView;
    private RelativeLayout mainLayout;
    private Button backButton;
    private LinearLayout backLayout;
    private EditText searchEdit;
    /**
     * One map per displayed row, keyed by the "map_val_..." strings that the SimpleAdapter binds
     * to views. It is rebuilt by buildList, so row positions index into this list and not into
     * actions.
     */
    private List<Map<String, Object>> itemData;
    private SimpleAdapter adapter;
    private ListView listView;
    private List<ActionRecordInfo> recordList = null;
    private ActionsPresenter2.ActionLibType actionType;
    private String title;
    /**
     * Logo bitmaps keyed by actionId. It is created lazily in loadBitmaps, so it stays null until
     * the first scroll callback has run.
     */
    private Map<Long, Bitmap> bitmapCache;
    /**
     * Bounds of the last row range handed to loadBitmaps. The initial -1..0 makes the first call
     * with any range ending past row 0 trigger a load.
     */
    private int minLoaded = -1;
    private int maxLoaded = 0;
    /**
     * Logo size in dp, measured once from the first row view. It stays -1 until getView finds a
     * non-zero height and is passed as-is to requestBitmaps.
     */
    private float itemLogoHeight = -1;
    private float itemLogoWidth = -1;
    private RelativeLayout searchLayout;
    private View footerView;

    private int pendingPosition = -1;
    /**
     * Page number of the most recent actions request. loadMoreIfNeeded raises it before sending a
     * request, so onActionsLoaded sees a value above 1 for appended pages.
     */
    private int pageIndex;

    private ConfirmDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("yuyong", this.getClass().getName() + "-->onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions_lib);
        // The presenter is built before initViews. readHistory reports back through
        // onReadHistoryFinish, which fills recordList and re-stamps the download states.
        presenter = new ActionsPresenter2(this, this);
        ((ActionsPresenter2)presenter).readHistory();
        pageIndex = 1;
        initViews();
        initListeners();
        // actionType is read from the intent in initViews; without it no request is made and the
        // list stays empty.
        if (actionType != null) {
            if (loadingDialog==null){
                loadingDialog = LoadingDialog.create(this, this);
            }
            // The task returned for page 1 is stored on the dialog, which the user may cancel;
            // onActionsLoaded closes the dialog when the page arrives.
            loadingDialog.task = ((ActionsPresenter2)presenter).requestActions(actionType, 1);
            loadingDialog.setCancelableByUser(true);
            loadingDialog.show();
        }

    }

    /**
     * Rebuilds itemData from actions, keeping only rows whose name contains filter, ignoring case.
     * It also manages the "load more" footer. An empty filter with pageIndex 1 adds the footer
     * once, and only when page 1 held exactly 6 actions (the page size used by loadMoreIfNeeded)
     * and the type is not All_type. In any other case an existing footer is shown only while the
     * filter is empty, so paging is hidden during a search.
     */
    private void buildList(String filter){
        if (filter.equals("") && pageIndex == 1){
            if (footerView == null && actions != null && actions.size() == 6 && actionType != ActionsPresenter2.ActionLibType.All_type){
                footerView = View.inflate( this,R.layout.layout_load_more,null);
                listView.addFooterView(footerView);
            }
        }else{
            if(footerView != null){
                if (filter.equals("")){
                    footerView.setVisibility(View.VISIBLE);
                }else{
                    footerView.setVisibility(View.GONE);
                }
            }
        }
        if (itemData != null) {
            itemData.clear();
        }
        // actionType is 1-based here: 1 maps to basic, 2 to dance and 3 to story. The two arrays
        // must stay in the same order.
        int[] typeResIds = {
                R.drawable.actionlib_item_basic_icon,
                R.drawable.actionlib_item_dance_icon,
                R.drawable.actionlib_item_story_icon
        };
        String[] typeDesIds = {
                getStringByName("ui_action_type_basic"),
                getStringByName("ui_action_type_dance"),
                getStringByName("ui_action_type_story")
        };
        if (actions != null){
            for (int i=0; i < actions.size(); i++){
                // Actions with actionType -1 are left out of the rows entirely, whatever the
                // filter.
                if (actions.get(i).actionType != -1){
                    if (filter.equals("") || (actions.get(i).actionName.toLowerCase().contains(filter.toLowerCase()))) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("map_val_action", actions.get(i));
                        map.put("map_val_action_logo_res", R.drawable.sec_action_logo);
                        map.put("map_val_action_name", actions.get(i).actionName);
                        map.put("map_val_action_browse_time", actions.get(i).actionBrowseTime);
                        try {
                            map.put("map_val_action_type_logo_res", typeResIds[actions.get(i).actionType-1]);
                            map.put("map_val_action_type_logo_res_des", typeDesIds[actions.get(i).actionType-1]);
                        } catch (Exception e) {
                            map.put("map_val_action_type_logo_res", typeResIds[1]);
                            map.put("map_val_action_type_logo_res_des", typeDesIds[1]);
                        }
                        // The cast applies to actionTime before the multiplication, so a
                        // fractional part is dropped first; for example 75 becomes 75000 before it
                        // is formatted.
                        String text = TimeFormatter.formatTime((int) actions.get(i).actionTime * 1000);
                        map.put("map_val_action_time", text);
                        // An empty or missing description is replaced by the
                        // ui_action_no_description string so the text view is never blank.
                        if (actions.get(i).actionDesciber != null && !actions.get(i).actionDesciber.equals("")){
                            String disc = actions.get(i).actionDesciber;
                            map.put("map_val_action_disc", disc);
                        }else{
                            String disc = getStringByName("ui_action_no_description");
                            map.put("map_val_action_disc", disc);
                        }
                        // Every rebuilt row starts at 0 progress. A row still downloading shows 0%
                        // until the next onReportProgress call for it.
                        double progress = 0;
                        map.put("map_val_action_download_progress", new Double(progress));
                        itemData.add(map);
                    }
                }
            }
            // Download states are stamped after every rebuild because the new maps do not carry
            // the old states; this also triggers the adapter refresh.
            updateDownloadStates();

        }
    }

    /**
     * Sets each row's download state in priority order: an active download in the presenter wins,
     * then a matching history record, then not_download. Because recordList is null until
     * onReadHistoryFinish runs, rows built earlier show not_download until that callback arrives.
     */
    private void updateDownloadStates(){
        if (itemData != null) {
            for (int i = 0; i < itemData.size(); i++) {
                ActionInfo info = (ActionInfo) itemData.get(i).get("map_val_action");
                if (((ActionsPresenter2) presenter).isDownloading(info)) {
                    itemData.get(i).put("map_val_action_download_state", ActionController.DownloadState.downing);
                } else if (isDownloaded(info)) {
                    itemData.get(i).put("map_val_action_download_state", ActionController.DownloadState.download_finish);
                } else {
                    itemData.get(i).put("map_val_action_download_state", ActionController.DownloadState.not_download);
                }
            }
            // isSliding is false, so this refresh is never skipped by the timing check.
            notifyAdapterChanged(false);
        }
    }

    // Requests the next page once the list has been scrolled through the pages loaded so far
    private void loadMoreIfNeeded(int visibleTotal){
        int pageSize = 6;
        int totalPages = visibleTotal/pageSize;
        if ((visibleTotal%pageSize) > 1){
            totalPages = totalPages + 1;
        }
        // pageIndex is raised before the request, so repeated onScroll calls with the same item
        // count no longer match and do not send the same page again.
        if(totalPages == pageIndex){
            pageIndex ++;
            ((ActionsPresenter2)presenter).requestActions(actionType, pageIndex);
            // footerView must already exist; onScroll only calls this branch when actions holds at
            // least 6 entries.
            TextView textView = (TextView)(footerView.findViewById(R.id.txt_add));
            textView.setText(getResources().getString(R.string.ui_common_loading));
            ImageView refreshView = (ImageView)(footerView.findViewById(R.id.img_add));
            refreshView.setImageResource(R.drawable.loading);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.turn_around_anim);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            refreshView.startAnimation(operatingAnim);
        }
    }

    @Override
    public void onActionsLoaded(boolean result, String msg, List<ActionInfo> actions) {
        if (!result){
            Toast.makeText(this, getStringByName(msg), Toast.LENGTH_SHORT).show();
        }
        // pageIndex 1 adopts the received list itself as actions. Later pages append into it and
        // switch the footer back to idle, or to "no more" when the page came back empty or null.
        if (pageIndex == 1){
            this.actions = actions;
        }else{
            if (actions != null && actions.size() > 0){
                TextView textView = (TextView)(footerView.findViewById(R.id.txt_add));
                textView.setText(getResources().getString(R.string.ui_action_online_footer_idle_text));
                ImageView refreshView = (ImageView)(footerView.findViewById(R.id.img_add));
                refreshView.setImageResource(R.drawable.load_more);
                refreshView.clearAnimation();
            }else{
                TextView textView = (TextView)(footerView.findViewById(R.id.txt_add));
                textView.setText(getResources().getString(R.string.ui_common_no_more));
                ImageView refreshView = (ImageView)(footerView.findViewById(R.id.img_add));
                refreshView.setImageResource(R.drawable.no_more_data);
                refreshView.clearAnimation();
            }
            if (actions != null) {
                this.actions.addAll(actions);
            }
        }
        // An empty page, which includes an empty page 1, shows the "no more" toast. A null list
        // shows nothing.
        if (actions!=null && actions.size()==0){
            Toast.makeText(this, getString(R.string.ui_common_no_more), Toast.LENGTH_SHORT).show();
        }
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.cancel();
        }
        // Rebuilding keeps the search text currently applied to the rows.
        buildList(searchEdit.getText().toString());
    }

    /**
     * Asks the presenter for logos of rows fromPosition..toPosition, but only when that range
     * reaches outside the range remembered from the last call. The remembered range is then
     * replaced, not widened. Example: after 0..4, scrolling to 1..5 reloads 1..5 because 4 < 5,
     * and returning to 0..4 reloads again because 1 > 0. Cached bitmaps that are not recycled are
     * skipped, so only the missing ones are fetched.
     */
    public void loadBitmaps(int fromPosition, int toPosition){
        if (minLoaded > fromPosition || maxLoaded < toPosition){
            minLoaded = fromPosition;
            maxLoaded = toPosition;
            if (bitmapCache == null){
                bitmapCache = new HashMap<>();
            }
            List<Long> ids = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            for (int i = minLoaded; i <= maxLoaded; i++) {
                ActionInfo info = null;
                try{
                    // A position past the end of the rows, such as the footer row, leaves info null
                    // and is skipped. Rows, not actions, since unlisted actions have no row.
                    info = (ActionInfo) itemData.get(i).get("map_val_action");
                }catch (Exception e){}
                Bitmap cacheImage = null;
                if (info != null) {
                    cacheImage = bitmapCache.get(info.actionId);
                    // A cached bitmap that has been recycled counts as missing and is requested
                    // again.
                    if (cacheImage != null)
                    {
                        DebugLog.Logger.log("分页请求", info.actionId+"不为空");
                        if (cacheImage.isRecycled()){
                            DebugLog.Logger.log("分页请求", info.actionId+"被释放");
                        }else{
                            DebugLog.Logger.log("分页请求", info.actionId+"没有被释放");
                            continue;
                        }
                    }else{
                        DebugLog.Logger.log("分页请求", info.actionId+"为空");
                    }
                    DebugLog.Logger.log("分页请求", "请求调入"+info.actionId);
                    ids.add(info.actionId);
                    urls.add(info.actionImagePath);
                }

            }
            ((ActionsPresenter2)presenter).requestBitmaps(ids, urls, itemLogoHeight, itemLogoWidth, -1);
        }
    }

    /**
     * Linear scan of the play history by actionId; it returns false while recordList is still
     * null.
     */
    private boolean isDownloaded(ActionInfo info){
        boolean result = false;
        if (recordList != null){
            for (int i = 0; i < recordList.size(); i++){
                if (info.actionId == recordList.get(i).action.actionId){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        Log.i("yuyong", this.getClass().getName() + "-->onDestroy");
        System.gc();
        super.onDestroy();
    }
    @Override
    protected void initViews() {
        try{
            // getExtras() is null when the intent carries no extras. The caught exception leaves
            // actionType null, which stops onCreate from requesting any page.
            actionType = (ActionsPresenter2.ActionLibType)getIntent().getExtras().get("Action_type_key");
        }catch (Exception e){
            actionType = null;
            e.printStackTrace();
        }
        try{
            title = getIntent().getExtras().getString("Action_title_key");
        }catch (Exception e){
            title = getStringByName("ui_action_main_update_recently");
            e.printStackTrace();
        }
        titleView = (TextView) findViewById(R.id.txt_title_name);
        mainLayout = (RelativeLayout) findViewById(R.id.lay_main);

        // Base, Dance and Story use fixed labels, Top and Spring show the title passed in the
        // intent, and every other value, including All_type and null, uses
        // ui_action_main_update_recently.
        if (actionType == ActionsPresenter2.ActionLibType.Base_type){
            titleView.setText(getStringByName("ui_action_type_basic"));
        }else if (actionType == ActionsPresenter2.ActionLibType.Dance_type){
            titleView.setText(getStringByName("ui_action_type_dance"));
        }else if (actionType == ActionsPresenter2.ActionLibType.Story_type){
            titleView.setText(getStringByName("ui_action_type_story"));
        }else if (actionType == ActionsPresenter2.ActionLibType.Top_type){
            titleView.setText(title);
        }else if (actionType == ActionsPresenter2.ActionLibType.Spring_Type){
            titleView.setText(title);
        }else{
            titleView.setText(getStringByName("ui_action_main_update_recently"));
        }
        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchLayout = (RelativeLayout)findViewById(R.id.lay_sreach);

        loadingDialog = LoadingDialog.create(this, this);
        backButton = (Button) findViewById(R.id.btn_back);
        backLayout = (LinearLayout) findViewById(R.id.lay_back);
        listView = (ListView) findViewById(R.id.lst_actions);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Logo loading and paging run only while the search box is empty, because filtered
                // positions do not line up with loaded pages.
                if (searchEdit.getText().toString().equals("")){
                    DebugLog.Logger.log("滑动加载", "firstVisibleItem-->"+firstVisibleItem+",visibleItemCount-->"+visibleItemCount+",totalItemCount-->"+totalItemCount);
                    // All_type lists have no footer or paging, so the whole visible range gets
                    // logos.
                    if (actionType == ActionsPresenter2.ActionLibType.All_type){
                        loadBitmaps(firstVisibleItem, firstVisibleItem + visibleItemCount-1);
                    }else{
                        if (actions == null || actions.size() < 6){
                            loadBitmaps(firstVisibleItem, firstVisibleItem + visibleItemCount-1);
                        }else{
                            // With at least 6 actions, the last visible position is treated as the
                            // footer row and left out of the logo range before the next-page check
                            // runs.
                            loadBitmaps(firstVisibleItem, firstVisibleItem + visibleItemCount-2);
                            loadMoreIfNeeded(totalItemCount);
                        }
                    }
                }
            }
        });

        itemData = new ArrayList<>();
        adapter = new SimpleAdapter(this, itemData, R.layout.layout_action_item_online,
                new String[]{"map_val_action_logo_res",
                        "map_val_action_name", "map_val_action_type_logo_res",
                        "map_val_action_time", "map_val_action_disc",
                        "map_val_action_download_state",
                        "map_val_action_type_logo_res_des",
                        "map_val_action_browse_time"},
                new int[]{R.id.action_logo,
                        R.id.txt_action_name, R.id.img_type_logo,
                        R.id.txt_time, R.id.txt_disc,
                        R.id.img_state,
                        R.id.txt_type_des,
                        R.id.txt_sees}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                DebugLog.Logger.log("分页请求"  , "getView:"+position);
                View view =  super.getView(position, convertView, parent);

                try{
                    final ImageView image = (ImageView)view.findViewById(R.id.action_logo);
                    // The size is measured from the first laid-out logo view. A zero height leaves
                    // it at -1 so the next getView tries again.
                    if (itemLogoHeight == -1){
                        float height = DensityUtils.pxToDp(ActionsLibActivity.this, image.getLayoutParams().height);
                        if (height != 0){
                            itemLogoHeight = height;
                            itemLogoWidth = DensityUtils.pxToDp(ActionsLibActivity.this, image.getLayoutParams().width);
                        }
                    }
                    // Applies the cached logo if one exists. Before loadBitmaps has created
                    // bitmapCache, the lookup throws, the exception is caught, and the row keeps
                    // the sec_action_logo resource bound by the adapter.
                    Bitmap logo = bitmapCache.get(((ActionInfo)itemData.get(position).get("map_val_action")).actionId);
                    if (logo != null){
                        image.setImageBitmap(logo);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                final ImageView stateIcon =(ImageView)view.findViewById(R.id.img_state);
                final TextView progressView = (TextView)view.findViewById(R.id.txt_progress);
                // The listener reads the row's state when it is clicked, not when it is bound. A
                // row still marked downing does nothing on click.
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActionController.DownloadState state = (ActionController.DownloadState)itemData.get(position).get("map_val_action_download_state");
                        if (state == ActionController.DownloadState.not_download){
                            // The row is switched to downing only when the presenter accepts the
                            // download; if it refuses, the icon stays as it was.
                            if (((ActionsPresenter2)presenter).startDownload((ActionInfo)itemData.get(position).get("map_val_action"))){
                                itemData.get(position).put("map_val_action_download_state", ActionController.DownloadState.downing);
                                notifyAdapterChanged(false);
                            }
                        }else if (state == ActionController.DownloadState.download_finish){
                            // A finished download can only be played while the robot is connected;
                            // otherwise a toast asks the user to connect it.
                            if (presenter.isRobotDisconnected()) {
                                Toast.makeText(ActionsLibActivity.this, getStringByName("ui_action_connect_robot"), Toast.LENGTH_SHORT).show();
                            } else {
                                // Opens the player for the downloaded list instead of this row;
                                // action_info is passed empty.
                                Intent intent = new Intent().setClass(ActionsLibActivity.this, PlayActionActivity.class);
                                intent.putExtra("Start_Tpye", ActionController.StartType.nomal_type);
                                intent.putExtra("action_info", "");
                                intent.putExtra("action_type", ActionController.ActionType.My_download);
                                startActivity(intent);
                            }
                        }
                    }
                });
                if ((ActionController.DownloadState)itemData.get(position).get("map_val_action_download_state") == ActionController.DownloadState.download_finish){
                    progressView.setVisibility(View.GONE);
                    stateIcon.clearAnimation();
                    stateIcon.setImageResource(R.drawable.actionlib_item_play_icon);
                    SkinManager.getInstance().changeViewSkin(stateIcon, "actionlib_item_play_icon");
                }else if ((ActionController.DownloadState)itemData.get(position).get("map_val_action_download_state") == ActionController.DownloadState.not_download){
                    progressView.setVisibility(View.GONE);
                    stateIcon.clearAnimation();
                    stateIcon.setImageResource(R.drawable.actionlib_item_download_icon);
                    SkinManager.getInstance().changeViewSkin(stateIcon, "actionlib_item_download_icon");
                } else if ((ActionController.DownloadState)itemData.get(position).get("map_val_action_download_state") == ActionController.DownloadState.downing){
                    stateIcon.setImageResource(R.drawable.actionlib_item_downloading_icon);
                    SkinManager.getInstance().changeViewSkin(stateIcon, "actionlib_item_downloading_icon");
                    stateIcon.setVisibility(View.VISIBLE);
                    // The spin animation starts only when the progress text was hidden, so
                    // refreshes of a row already spinning do not restart it.
                    if (progressView.getVisibility() != View.VISIBLE){
                        progressView.setVisibility(View.VISIBLE);
                        Animation operatingAnim = AnimationUtils.loadAnimation(ActionsLibActivity.this, R.anim.turn_around_anim);
                        stateIcon.setImageResource(R.drawable.actionlib_item_downloading_icon);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        stateIcon.startAnimation(operatingAnim);
                    }
                    // The stored Double is truncated and shown with a percent sign, so 42.7
                    // becomes "42%".
                    int progress = (int)(0.0 + (Double) itemData.get(position).get("map_val_action_download_progress"));
                    progressView.setText(progress + "%");
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The search hint layout is hidden while the box has focus and shown again when
                // focus leaves.
                if (hasFocus){
                    searchLayout.setVisibility(View.GONE);
                }else{
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the list with the full current text, so clearing the box
                // restores all rows and the footer.
                String filterText = "" + s;
                applySearchFilter(filterText);

            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionsLibActivity.this.finish();
            }
        };
        backLayout.setOnClickListener(listener);
        backButton.setOnClickListener(listener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The footer row's position equals itemData.size(), so this check stops a click on
                // it from opening a preview.
                if (itemData.size() > position){
                    // The preview screen receives the row's ActionInfo serialized to JSON.
                    startActivity(new Intent(ActionsLibActivity.this, ActionsLibPreViewActivity.class)
                            .putExtra("Action_key", GsonProvider.get().toJson(itemData.get(position).get("map_val_action"))));
                }
            }
        });
    }

    private void applySearchFilter(String filter){
        buildList(filter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCommentsLoaded(List<CommentInfo> comments) {

    }

    @Override
    public void onFavoriteChanged(boolean result) {

    }

    @Override
    public void onPraiseChanged(boolean result) {

    }

    @Override
    public void showLoginDialog() {
        // The dialog is created once and reused on later calls.
        if (loginDialog==null){
            loginDialog = ConfirmDialog.create(this, getStringByName("ui_action_need_login_title"), getStringByName("ui_common_cancel"), getStringByName("ui_common_confirm"), new ConfirmListener() {
                @Override
                public void onConfirm(boolean answer) {
                    if (answer){
                        Intent reintent = new Intent();
                        reintent.setClass(ActionsLibActivity.this, LoginActivity.class);
                        reintent.putExtra("IS_LOGIN_SIGLE", true);
                        // Confirming opens LoginActivity for a result with request code 12306;
                        // declining only dismisses the dialog.
                        startActivityForResult(reintent,12306);
                    }else{
                        if (loginDialog != null){
                            loginDialog.dismiss();
                        }
                    }
                }
            });
            loginDialog.show();
        }else{
            loginDialog.show();
        }
    }

    @Override
    public void onGetFileLenth(ActionInfo info, double totalLenth) {

    }

    @Override
    public void onStopDownloadFile(ActionInfo info, DownloadEvents.DownloadResult result) {

    }

    @Override
    public void onReportProgress(ActionInfo action, double progress) {
        // Every row with a matching actionId is updated. The refresh is unthrottled, so each
        // report redraws the list.
        for (int i = 0; i < itemData.size(); i++){
            if (((ActionInfo)itemData.get(i).get("map_val_action")).actionId == action.actionId){
                itemData.get(i).put("map_val_action_download_progress", progress);
            }
        }
        notifyAdapterChanged(false);
    }

    @Override
    public void onDownLoadFileFinish(ActionInfo action, DownloadEvents.DownloadResult result) {
        for (int i = 0; i < itemData.size(); i++){
            if (((ActionInfo)itemData.get(i).get("map_val_action")).actionId == action.actionId){
                // Any result other than success returns the row to not_download so the download
                // icon is offered again.
                if (result == DownloadEvents.DownloadResult.success){
                    itemData.get(i).put("map_val_action_download_state", ActionController.DownloadState.download_finish);
                }else{

                    itemData.get(i).put("map_val_action_download_state", ActionController.DownloadState.not_download);
                }
            }
        }
        notifyAdapterChanged(false);
    }

    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> records) {
        // Keeps the history for isDownloaded and then re-stamps all current rows with it.
        recordList = records;
        updateDownloadStates();
    }

    @Override
    public void notePlayPause(List<String> playingMessage, PlayConstants.PlaybackState state) {

    }

    @Override
    public void notePlayContinue(List<String> playingMessage, PlayConstants.PlaybackState state) {

    }

    @Override
    public void notePlayFinish(List<String> playingMessage, PlayConstants.PlaybackState state, String reason) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void notePlayStart(List<String> playingMessage, ActionInfo playingAction, PlayConstants.PlaybackState state) {

    }

    @Override
    public void onChangeFinish(ActionInfo action) {

    }

    @Override
    public void onErrorMessage(String error) {

    }

    @Override
    public void onIntegerResult(Integer progress) {

    }

    @Override
    public void closeView() {
        // Lets the presenter close this screen.
        finish();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, long actionId) {
        // bitmapCache is created in loadBitmaps, which sends the requests that lead to this
        // callback. The refresh goes through the timing check in notifyAdapterChanged.
        bitmapCache.put(actionId, bitmap);
        notifyAdapterChanged(true);
    }

    @Override
    public void onNoteDataChaged(Bitmap logo, long id) {
        bitmapCache.put(id, logo);
        notifyAdapterChanged(true);
    }

    @Override
    public void notePlayChargingError() {

    }

    /**
     * Posts notifyDataSetChanged through the handler inherited from BaseActivity instead of
     * calling it directly. When isSliding is true, it measures the time since the previous sliding
     * refresh (500 on the first one) and stores the current time. It returns early only when that
     * difference is negative, as when the clock moves backwards; every other case posts.
     * Non-sliding calls always post.
     */
    private void notifyAdapterChanged(boolean isSliding){
        Date date = new Date(System.currentTimeMillis());
        float result = 500;
        if (isSliding){
            if (lastNotifyTime != null){
                result = date.getTime() - lastNotifyTime.getTime();
            }
            lastNotifyTime = date;
            if (result < 0){
                return;
            }
        }
        try{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }catch (Exception e){
            // A failure to post is logged and otherwise ignored, so the rows keep their last drawn
            // state until the next refresh.
            DebugLog.Logger.log("滑动异常捕捉", "com.alderen.alpha1s.ui.ActionsLibActivity.onNoteDataChaged-->"+e.getMessage());
        }
    }

    @Override
    public void onJsonResult(JSONObject json) {

    }

    @Override
    public void onCollocateFinish(long UID, boolean result, String message) {

    }

    @Override
    public void onCollocateRmoveFinish(boolean result) {

    }

    @Override
    public void onReadCollocationRecordFinish(boolean result, String message, List<ActionColloInfo> actionColloInfos) {

    }

    @Override
    public void notePlayCycleNext(String actionName) {

    }

    @Override
    public void onOnlineActionsLoaded(boolean result, List<ActionOnlineInfo> actions) {

    }

    @Override
    public void onMyActionsLoaded(boolean result, String msg, List<ActionInfo> actions) {

    }

    @Override
    public void onBannersLoaded(boolean result, String msg, List<BannerInfo> actions) {

    }

    /**
     * Left empty: this screen builds its rows only from onActionsLoaded.
     */
    @Override
    public void onRecommendedLoaded(boolean result, String msg, List<ActionInfo> actions) {
    }
}
