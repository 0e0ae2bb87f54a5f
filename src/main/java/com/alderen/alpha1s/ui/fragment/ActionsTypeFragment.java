/*
 * Shows one action-library tab (basic, dance or story) as a paged RecyclerView list fed by
 * ActionsPresenter2. When the tab becomes visible, the handler resets to page 1 and asks the
 * presenter for that page and for the download history. onActionsLoaded either builds a new
 * adapter or appends a later page, and scrolling near the end requests the next page while a null
 * loading row is shown. buildItems turns each ActionInfo into a map row whose download state comes
 * from the presenter's active downloads and the history records, and the progress and finish
 * callbacks keep that state current.
 */
package com.alderen.alpha1s.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.adapter.ActionsRecyclerAdapter;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.data.TimeFormatter;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionOnlineInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BannerInfo;
import com.alderen.alpha1s.data.model.CommentInfo;
import com.alderen.alpha1s.business.PlayConstants;
import com.alderen.alpha1s.ui.ActionsOnLineActivity;
import com.alderen.alpha1s.ui.LoginActivity;
import com.alderen.alpha1s.ui.dialog.IActionsLibUI;
import com.alderen.alpha1s.ui.dialog.ConfirmListener;
import com.alderen.alpha1s.ui.dialog.ConfirmDialog;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.ui.presenter.IActionsUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActionsTypeFragment extends Fragment implements IActionsLibUI,IActionsUI{

    private int actionType;
    private String typeName;
    private ActionsPresenter2 presenter;

    private ActionsOnLineActivity activity;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ActionsRecyclerAdapter adapter;

    private ActionsPresenter2.ActionLibType libType;

    private ConfirmDialog confirmDialog;

    /**
     * The last page requested. While it is 1, the next load replaces the list instead of appending
     * to it.
     */
    private int page = 1;
    /**
     * True from the moment a next page is requested until onActionsLoaded appends it. It blocks
     * further scroll triggers and gates the append.
     */
    private boolean loading = false;
    /**
     * Every ActionInfo loaded so far, across all pages. items is rebuilt from it.
     */
    private List<ActionInfo> actions = new ArrayList<>();
    /**
     * Rows shown by the adapter, one map per listed action, plus a trailing null while a page is
     * loading.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Download history. It is null until onReadHistoryFinish runs, and while it is null no row
     * counts as downloaded.
     */
    private List<ActionRecordInfo> records = null;

    private int itemCount = -1;

    /**
     * actionType is the tab's action type (0 basic, 1 dance, 2 story). typeName is the type name.
     */
    public static ActionsTypeFragment newInstance(int actionType, String typeName) {
        ActionsTypeFragment fragment = new ActionsTypeFragment();
        Bundle args = new Bundle();
        args.putInt("param1", actionType);
        args.putString("param2", typeName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            actionType = getArguments().getInt("param1");
            typeName = getArguments().getString("param2");
            // Maps the tab index to the presenter's library type. Any other value leaves libType
            // null, and that null is what the requests then pass.
            switch (actionType){
                case 0: {
                    libType = ActionsPresenter2.ActionLibType.Base_type;
                    break;
                }
                case 1: {
                    libType = ActionsPresenter2.ActionLibType.Dance_type;
                    break;
                }
                case 2: {
                    libType = ActionsPresenter2.ActionLibType.Story_type;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_actions_type, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Posted so the spinner is set after the layout is attached. It stays on until
        // setupAdapter turns refreshing off and disables the gesture.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        // Change animations are turned off just below, so the frequent single-row updates from
        // download progress redraw in place.
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_actions);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Layout passes report dy 0, so only real scrolls check the threshold, and the dy
                // > 0 test further limits it to downward scrolls.
                if (dy != 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    itemCount = items.size();
                    int visibleThreshold = 3;
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Loads more when scrolling down within 3 rows of the end: 12 items with row
                    // 10 last visible gives 12 < 13. loading, set when a page is requested, blocks
                    // repeat triggers until it arrives.
                    if (!loading && ( itemCount < (lastVisibleItemPosition+visibleThreshold)) && dy>0) {
                        // End has been reached
                        loadNextPageIfNeeded(itemCount);
                    }
                }
            }
        });
        // setOnScrollListener keeps its own slot apart from listeners added with
        // addOnScrollListener, so both listeners run. The adapter's isScrollIdle flag is true only
        // while the list is at rest.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    adapter.isScrollIdle=true;
                }else {
                    adapter.isScrollIdle=false;
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an ActionsOnLineActivity. presenter is created here, after the view
        // exists, and released in onDestroyView.
        activity = (ActionsOnLineActivity) getActivity();
        presenter = new ActionsPresenter2(this,activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()) {
            // Each time the tab becomes visible, paging starts over and page 1 and the history are
            // read again. The read runs from the handler 15 ms later, and it needs presenter, which
            // is assigned in onActivityCreated.
            handler.sendEmptyMessageDelayed(0,15);
        }
    }
    /**
     * Message 0 reloads the tab from page 1. Message 1 redraws the whole list after download
     * states change, and does nothing before an adapter exists.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    page = 1;
                    presenter.requestActions(libType, 1);
                    // 查询历史
                    presenter.readHistory();
                    break;
                case 1:
                    if(adapter !=null){
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Runs for page 1 only. The new adapter holds the same actions and items lists, so later
     * in-place changes to them appear after a notify. Pull-to-refresh is switched off and disabled
     * from then on.
     */
    private void setupAdapter() {
        buildItems("");

        adapter = new ActionsRecyclerAdapter(actions, items ,activity ,presenter);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears items in place instead of replacing it, because the adapter holds this same list.
     * Actions with actionType -1 are skipped. The rest are kept when the filter is empty or when
     * their name contains it, ignoring case.
     */
    private void buildItems(String filter) {

        if (items != null){items.clear();}else {items = new ArrayList<>();}

        int[] actionTypeLogoArr = { R.drawable.actionlib_item_basic_icon,
                R.drawable.actionlib_item_dance_icon,
                R.drawable.actionlib_item_story_icon };

        String[] actionTypeNameArr = { getString(R.string.ui_action_type_basic),
                getString(R.string.ui_action_type_dance),
                getString(R.string.ui_action_type_story) };

        if (this.actions != null) {

            Map<String, Object> map;
            for (int i = 0; i < this.actions.size() ; i++) {

                if (this.actions.get(i).actionType == -1) continue;
                if(filter.equals("") || this.actions.get(i).actionName.toLowerCase().contains(filter.toLowerCase())){
                    map = new HashMap<String, Object>();
                    map.put("map_val_action", this.actions.get(i));
                    map.put("map_val_action_logo_res", R.drawable.sec_action_logo);
                    map.put("map_val_action_name", this.actions.get(i).actionName);

                    map.put("map_val_action_browse_time",this.actions.get(i).actionBrowseTime);

                    try {
                        // actionType 1 to 3 picks the basic, dance or story icon and label. Any
                        // other value throws an index error, and the catch falls back to index 1,
                        // the dance entry. Example: actionType 3 gives story, while 0 gives dance.
                        map.put("map_val_action_type_logo_res", actionTypeLogoArr[this.actions.get(i).actionType - 1]);
                        map.put("map_val_action_type_logo_res_des", actionTypeNameArr[this.actions.get(i).actionType - 1]);
                    } catch (Exception e) {
                        map.put("map_val_action_type_logo_res", actionTypeLogoArr[1]);
                        map.put("map_val_action_type_logo_res_des", actionTypeNameArr[1]);
                    }

                    // The cast applies to actionTime alone, then seconds become milliseconds: 90
                    // becomes 90000.
                    map.put("map_val_action_time", TimeFormatter.formatTime((int) this.actions.get(i).actionTime * 1000));

                    if (this.actions.get(i).actionDesciber == null || this.actions.get(i).actionDesciber.equals("")){
                        map.put("map_val_action_disc", getActivity().getResources().getString(R.string.ui_action_no_description));
                    }else{
                        map.put("map_val_action_disc", this.actions.get(i).actionDesciber);
                    }

                    // Progress starts at 0 for every row each time items is rebuilt. The state key
                    // is set afterwards by updateDownloadStates.
                    map.put("map_val_action_download_progress", new Double(0));

                    items.add(map);
                }
            }

            updateDownloadStates();
        }
    }

    /**
     * States are chosen in this order: downloading according to the presenter, then found in
     * history by actionId, then not downloaded. Null loading rows are skipped. The redraw goes
     * through handler message 1.
     */
    private void updateDownloadStates(){
        if (this.items == null){ return;}

        for (int i = 0; i < this.items.size(); i ++) {
            if (this.items.get(i) != null) {
                ActionInfo info = (ActionInfo) this.items.get(i).get("map_val_action");
                if (presenter.isDownloading(info)) {
                    this.items.get(i).put("map_val_action_download_state", ActionController.DownloadState.downing);
                } else if (isInHistory(info)) {
                    this.items.get(i).put("map_val_action_download_state", ActionController.DownloadState.download_finish);
                } else {
                    this.items.get(i).put("map_val_action_download_state", ActionController.DownloadState.not_download);
                }
            }
        }

        handler.sendEmptyMessage(1);
    }

    /**
     * Pages hold six actions here. pageCount is itemCount divided by 6, plus one when the
     * remainder is more than 1, and the next page is requested only when that matches the last
     * requested page. Example: page 2 with 12 items gives 2, so page becomes 3. With 13 items the
     * result is still 2, while 14 items give 3 and nothing is requested.
     */
    private void loadNextPageIfNeeded(int itemCount) {
        int pageCount = itemCount / 6;

        if ((itemCount % 6) > 1){ pageCount = pageCount + 1; }
        if (pageCount == page){
            page++;
            // A null entry is the loading row. onActionsLoaded removes the last entry when the
            // page arrives.
            if (this.items.size() > 0) {this.items.add(null);}
            adapter.notifyItemInserted(this.items.size() - 1);

            // loading is set before the delayed request, so scrolls during the 800 ms wait queue
            // no other page. The runnable reads page when it runs.
            loading = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.requestActions(libType, page);
                }
            }, 800);
        }
    }

    /**
     * Scans records in order, comparing actionId. Returns false while the history has not arrived.
     */
    private boolean isInHistory(ActionInfo info){
        if(records != null) {
            for (int k = 0; k < records.size(); k++) {
                if (info.actionId == records.get(k).action.actionId) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Rebuilds items with the filter and redraws the list. adapter must already exist, which holds
     * only after the first page has loaded.
     */
    public void filterActions(String filter){
        buildItems(filter);
        adapter.notifyDataSetChanged();
    }

    private String getStringRes(Context context,int id){
        return context.getResources().getString(id);
    }



    @Override
    public void onActionsLoaded(boolean isOk, String des, List<ActionInfo> actions) {
        Log.e("ActionsTypeFragment", "onReadActionsFinish");
        if(page == 1){
            this.actions = actions;
            setupAdapter();
        }else{
            if(loading) {
                  items.remove(items.size() - 1);

                this.actions.addAll(actions);
                buildItems("");
                loading = false;
            }
        }
    }

    @Override
    public void onCommentsLoaded(List<CommentInfo> commentList) {}

    @Override
    public void onFavoriteChanged(boolean result) {}

    @Override
    public void onPraiseChanged(boolean result) {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter created in onActivityCreated.
        presenter.release();
    }

    @Override
    public void showLoginDialog() {
        // The dialog is built once and reused. Cancelling dismisses and drops it, so the next call
        // builds it again. Confirming starts LoginActivity through the host activity with request
        // code 12306 and the IS_LOGIN_SIGLE extra, so the result is delivered to the activity, not
        // to this fragment.
        if(confirmDialog == null){
            confirmDialog =ConfirmDialog.create(activity,getStringRes(activity, R.string.ui_action_need_login_title),
                    getStringRes(activity, R.string.ui_common_cancel),getStringRes(activity, R.string.ui_common_confirm),
                    new ConfirmListener(){
                        @Override
                        public void onConfirm(boolean isOk) {
                            if(isOk){
                                Intent intent = new Intent();
                                intent.setClass(activity, LoginActivity.class);
                                intent.putExtra("IS_LOGIN_SIGLE", true);
                                activity.startActivityForResult(intent, 12306);
                            }else {
                                if (confirmDialog != null){confirmDialog.dismiss();}
                                confirmDialog = null;
                            }
                        }
                    });
            confirmDialog.show();
        }else {
            confirmDialog.show();
        }
    }

    @Override
    public void closeView() {
        // Closes the whole host activity, not only this tab.
        getActivity().finish();
    }

    @Override
    public void onNoteDataChaged(Bitmap bitmap, long id) {

    }

    @Override
    public void onReadTypeFinish(String typeId) {

    }

    @Override
    public void onOnlineActionsLoaded(boolean isOk, List<ActionOnlineInfo> onlineInfos) {}

    @Override
    public void onGetFileLenth(ActionInfo actionInfo, double fileLenth) {}

    @Override
    public void onStopDownloadFile(ActionInfo actionInfo, DownloadEvents.DownloadResult result) {}

    @Override
    public void onReportProgress(ActionInfo actionInfo, double progress) {
        // Updates every row whose action has the same actionId, skipping the null loading row, and
        // redraws only that row through the adapter.
        for (int i = 0; i<this.items.size(); i ++){
            if (this.items.get(i) != null &&
                    ((ActionInfo)this.items.get(i).get("map_val_action")).actionId == actionInfo.actionId){
                this.items.get(i).put("map_val_action_download_progress", progress);
                this.adapter.updateItem(this.items, i);
            }
        }
    }

    @Override
    public void onDownLoadFileFinish(ActionInfo actionInfo, DownloadEvents.DownloadResult result) {
        for (int i = 0; i<this.items.size(); i ++){
            if (this.items.get(i) != null &&
                    ((ActionInfo)this.items.get(i).get("map_val_action")).actionId == actionInfo.actionId){
                // Success marks the row as downloaded, and any other result sets it back to not
                // downloaded.
                if (result == DownloadEvents.DownloadResult.success){
                    this.items.get(i).put("map_val_action_download_state", ActionController.DownloadState.download_finish);
                }else {
                    this.items.get(i).put("map_val_action_download_state", ActionController.DownloadState.not_download);
                }
                adapter.updateItem(this.items, i);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, long actionId) {}

    @Override
    public void onMyActionsLoaded(boolean result, String msg, List<ActionInfo> list) {}

    @Override
    public void onChangeFinish(ActionInfo actionInfo) {}

    @Override
    public void onReadCollocationRecordFinish(boolean result, String message, List<ActionColloInfo> list) {}

    @Override
    public void onCollocateFinish(long id, boolean result, String message) {}

    @Override
    public void onCollocateRmoveFinish(boolean result) {}

    @Override
    public void onBannersLoaded(boolean result, String msg, List<BannerInfo> list) {}

    @Override
    public void onRecommendedLoaded(boolean result, String msg, List<ActionInfo> list) {}

    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> recordInfos) {

        // History may arrive before or after the actions. In either order updateDownloadStates
        // finally runs with both, because buildItems also calls it.
        records = recordInfos;
        updateDownloadStates();
    }

    @Override
    public void onIntegerResult(Integer result) {}

    @Override
    public void onJsonResult(JSONObject jsonObject) {}

    @Override
    public void notePlayStart(List<String> playlist, ActionInfo actInfo, PlayConstants.PlaybackState playType) {}

    @Override
    public void notePlayPause(List<String> playlist, PlayConstants.PlaybackState playType) {}

    @Override
    public void notePlayContinue(List<String> playlist, PlayConstants.PlaybackState playType) {}

    @Override
    public void notePlayFinish(List<String> playlist, PlayConstants.PlaybackState playType, String actionName) {}

    @Override
    public void notePlayChargingError() {}

    @Override
    public void notePlayCycleNext(String actionName) {}

}
