/*
 * Shows the user's collected actions in a searchable list with cover images and download states,
 * driven by a CollocatePresenter that answers through the callback methods here. onCreate builds
 * the presenter, and initViews asks it to read the collection records behind a loading dialog.
 * When onReadCollocationRecordFinish delivers the list, filterActions turns each record into a row
 * map for the SimpleAdapter, and refreshDownloadStates marks each row from the presenter's active
 * downloads and the browse history. requestMissingCovers then asks the presenter for covers; each
 * one arrives in onNoteDataChaged, which puts it in coverCache, and getView draws it. Typing in
 * the search box rebuilds the rows from the same list.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.TimeFormatter;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.ui.presenter.CollocatePresenter;
import com.alderen.alpha1s.ui.presenter.CollocateView;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both callback interfaces so the presenter and the loading dialog can report reads,
 * downloads and covers back to this screen.
 */
public class ActionsColloActivity extends BaseActivity implements ActionLoadCallback,CollocateView {

    private EditText searchInput;
    private RelativeLayout searchLayout;
    private ListView actionListView;
    private RelativeLayout mainLayout;
    private List<ActionColloInfo> collectionList;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> adapterData;
    /**
     * Stays null until onReadHistoryFinish; isDownloaded treats null as "nothing downloaded".
     */
    private List<ActionRecordInfo> historyRecords=null;//动作浏览记录

    /**
     * item的封面缓存
     */
    private Map<Long, Bitmap> coverCache;

    /**
     * -1 means the cover size has not been measured yet. getView fills both values in dp from the
     * first laid-out cover view, so covers requested before any row is drawn are asked for with
     * -1.
     */
    private float thumbHeight = -1, thumbWidth = -1;

    @Override
    protected void onCreate(Bundle bundle) {
        Log.i("yuyong", this.getClass().getName() + "-->onCreate");
        super.onCreate(bundle);
        setContentView(R.layout.activity_actions_collo);

        // The presenter must exist before initViews, which casts it and calls init and
        // readCollocationRecords.
        presenter = new CollocatePresenter(this, this);
        initViews();
        initListeners();
    }

    /**
     * 根据关键词过滤动作
     *
     * @param key
     */
    public void filterActions(String key) {
        // The adapter was built on this same list object, so it is cleared and refilled in place
        // rather than replaced.
        if (adapterData != null) {
            adapterData.clear();
        }

        // Indexed by category minus one: 1 is basic, 2 dance, 3 story.
        int[] logo_res = {R.drawable.actionlib_item_basic_icon, R.drawable.actionlib_item_dance_icon, R.drawable.actionlib_item_story_icon};
        String[] logo_des = new String[]{getString(R.string.ui_action_type_basic), getString(R.string.ui_action_type_dance), getString(R.string.ui_action_type_story),};

        if (collectionList != null) {
            for (int i = 0; i < collectionList.size(); i++) {
                // An empty key keeps every record; otherwise the match is a case-insensitive
                // substring test on collectName.
                if (key.equals("") || collectionList.get(i).collectName.toLowerCase().contains(key.toLowerCase())) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("map_val_action", collectionList.get(i));
                    data.put("map_val_action_logo_res", R.drawable.sec_action_logo);
                    data.put("map_val_action_name", collectionList.get(i).collectName);
                    // extendInfo holds '#'-separated fields: field 0 is the category, field 2 the
                    // time and the last field the value shown in txt_sees. For "2#a#90#15" this
                    // gives the dance icon and text, formatTime(90000) and "15".
                    data.put("map_val_action_browse_time", collectionList.get(i).extendInfo.split("#")[collectionList.get(i).extendInfo.split("#").length - 1]);
                    try {
                        // A non-numeric category, or one outside 1..3, throws before anything is
                        // put, so the row falls back to the basic icon and gets no type
                        // description.
                        int category = Integer.parseInt(collectionList.get(i).extendInfo.split("#")[0]);
                        data.put("map_val_action_type_logo_res", logo_res[category - 1]);
                        data.put("map_val_action_type_logo_res_des", logo_des[category - 1]);
                    } catch (Exception e) {
                        data.put("map_val_action_type_logo_res", logo_res[0]);
                    }
                    // Field 2 is multiplied by 1000 before formatting.
                    try {
                        // A missing or non-numeric field 2 shows as formatTime(0).
                        data.put("map_val_action_time", TimeFormatter.formatTime(Integer.parseInt(collectionList.get(i).extendInfo.split("#")[2]) * 1000));
                    } catch (Exception e) {
                        data.put("map_val_action_time", TimeFormatter.formatTime(0));
                    }
                    // A null or empty description shows the localized "no description" text.
                    if (collectionList.get(i).collectDescriber == null || collectionList.get(i).collectDescriber.equals("")) {
                        data.put("map_val_action_disc", getResources().getString(R.string.ui_action_no_description));
                    } else {
                        data.put("map_val_action_disc", collectionList.get(i).collectDescriber);
                    }
                    // Each rebuilt row starts at progress 0, which onReportProgress later
                    // overwrites. This key is not among the adapter's bound keys, so it lives only
                    // in the row map.
                    data.put("map_val_action_download_progress", new Double(0));
                    adapterData.add(data);
                }
            }
            // The new row maps carry no download state yet, so states are recomputed after every
            // rebuild.
            refreshDownloadStates();
        }
    }

    /**
     * 刷新动作条目的下载状态
     */
    private void refreshDownloadStates() {
        // A download in progress at the presenter wins; otherwise a history match means finished,
        // and anything else is not downloaded. Rows are keyed by collectRelationId.
        if (adapterData != null) {
            for (int i = 0; i < adapterData.size(); i++) {
                ActionColloInfo actionColloInfo = (ActionColloInfo) adapterData.get(i).get("map_val_action");
                if (((CollocatePresenter) presenter).isDownloading(actionColloInfo.collectRelationId))
                {
                    adapterData.get(i).put("map_val_action_download_state", ActionController.DownloadState.downing);
                } else {
                    if (isDownloaded(actionColloInfo.collectRelationId)) {
                        //检查是否已经下载过了
                        adapterData.get(i).put("map_val_action_download_state", ActionController.DownloadState.download_finish);
                    } else {
                        adapterData.get(i).put("map_val_action_download_state", ActionController.DownloadState.not_download);
                    }
                }
            }
            // The redraw is posted through the handler instead of being called directly.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Gathers the id and URL of each record whose cached cover is missing or recycled into two
     * parallel lists, matched by index, and passes them to the presenter. Requires collectionList
     * to be set.
     */
    public void requestMissingCovers() {
        if (coverCache == null) {
            coverCache = new HashMap<>();
        }
        List<Long> ids = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < collectionList.size(); i++) {
            ActionColloInfo info = null;
            try {
                info = collectionList.get(i);
            } catch (Exception e) {
            }
            if (info != null) {
                Bitmap cache=coverCache.get(info.collectId);
                // A recycled bitmap can no longer be drawn, so it is requested again like a
                // missing one.
                if(cache==null||cache.isRecycled())
                {
                    ids.add(info.collectId);
                    urls.add(info.collectImage);
                }
            }
        }

        ((CollocatePresenter)presenter).loadCovers(ids, urls, thumbHeight, thumbWidth);
    }

    /**
     * Does a linear scan of the browse history, comparing the collection's relation id with each
     * record's action id.
     */
    private boolean isDownloaded(long collocationId) {
        if(historyRecords!=null)
        {
            for (int i=0;i<historyRecords.size();i++)
            {
               if(collocationId==historyRecords.get(i).action.actionId)
                   return true;

            }
        }
        return false;

    }

    @Override
    protected void onDestroy() {
        Log.i("yuyong", this.getClass().getName() + "-->onDestroy");
        System.gc();
        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initViews() {
        ((CollocatePresenter)presenter).init();
        // The dialog holds the presenter's read task and stays up until
        // onReadCollocationRecordFinish cancels it, unless the user cancels it first.
        if(loadingDialog==null){
            loadingDialog = LoadingDialog.create(this, ActionsColloActivity.this);
        }
        loadingDialog.task=((CollocatePresenter)presenter).readCollocationRecords();
        loadingDialog.setCancelableByUser(true);
        loadingDialog.show();

        searchInput = (EditText) findViewById(R.id.edt_search);
        searchLayout = (RelativeLayout) findViewById(R.id.lay_sreach);
        actionListView = (ListView) findViewById(R.id.lst_actions);
        mainLayout = (RelativeLayout) findViewById(R.id.lay_main);

        // Created empty here so filterActions always has a list to fill when records arrive.
        adapterData = new ArrayList<>();
        // The key and view-id arrays pair by index, eight keys to eight views. action_logo first
        // gets the fixed sec_action_logo drawable, and getView replaces it with a cached cover
        // when one exists.
        adapter = new SimpleAdapter(ActionsColloActivity.this, adapterData, R.layout.layout_action_item_collocate, new String[]{
                "map_val_action_logo_res",
                "map_val_action_name",
                "map_val_action_type_logo_res",
                "map_val_action_time",
                "map_val_action_disc",
                "map_val_action_download_state",
                "map_val_action_type_logo_res_des",
                "map_val_action_browse_time"}, new int[]{
                R.id.action_logo,
                R.id.txt_action_name,
                R.id.img_type_logo,
                R.id.txt_time,
                R.id.txt_disc,
                R.id.img_state,
                R.id.txt_type_des,
                R.id.txt_sees}) {

            //重写此方法，用于显示缓存的动作封面
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Any exception in the cover step is printed, and the row is still returned with
                // its bound data.
                View v = super.getView(position, convertView, parent);

                try {
                    ImageView actionCoverView = ((ImageView) v.findViewById(R.id.action_logo));

                    // The size is measured only once; a zero height leaves both values at -1, so a
                    // later row tries again.
                    if (thumbHeight == -1) {
                        ViewGroup.LayoutParams params = actionCoverView.getLayoutParams();
                        float h = DensityUtils.pxToDp(ActionsColloActivity.this, params.height);
                        if (h != 0) {
                            thumbHeight = h;
                            thumbWidth = DensityUtils.pxToDp(ActionsColloActivity.this, params.width);
                        }
                    }
                    ActionColloInfo info = (ActionColloInfo) adapterData.get(position).get("map_val_action");
                    // Covers are looked up by collectId, the same key onNoteDataChaged stores them
                    // under.
                    Bitmap bitmap = coverCache.get(info.collectId);
                    if (bitmap != null) {
                        actionCoverView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return v;
            }
        };

        actionListView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    /**
     * 初始化控件的监听器
     */
    @Override
    protected void initListeners() {
        setTitleText(getStringByName("ui_my_collection"));
        // The search layout is hidden while the input has focus and shown again when focus leaves.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchLayout.setVisibility(View.GONE);
                } else {
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the whole list with the current text; appending "" turns the
                // Editable into a String.
                onSearchChanged(s + "");
            }
        });

        setTitleText(getStringByName("ui_my_collection"));


        // A click uses the row position to index adapterData, which is the list the adapter shows.
        actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAction(position);
            }
        });
    }

    /**
     * 打开点击的交互
     */
    private void openAction(int position) {
        Intent intent = new Intent();
        ActionColloInfo action = (ActionColloInfo) adapterData.get(position).get("map_val_action");
        ActionInfo actionInfo = new ActionInfo();
        // The relation id becomes the action id, the same value the download callbacks match rows
        // against.
        actionInfo.actionId = action.collectRelationId;
        actionInfo.actionDesciber = action.collectDescriber;
        actionInfo.actionName = action.collectName;

        // States are enum constants compared by reference; a row that is not downloaded returns at
        // once.
        if (adapterData.get(position).get("map_val_action_download_state")
                == ActionController.DownloadState.download_finish) {
        } else if (adapterData.get(position).get("map_val_action_download_state")
                != ActionController.DownloadState.not_download) {
        } else {
            return;
        }
    }


    /**
     * 搜索框关键词变化事件
     *
     * @param key
     */
    private void onSearchChanged(String key) {
        filterActions(key);
    }


    @Override
    public void onGetFileLenth(ActionInfo actionInfo, double num) {

    }

    @Override
    public void onStopDownloadFile(ActionInfo actionInfo, DownloadEvents.DownloadResult status) {

    }

    /**
     * Stores the progress on every row whose relation id equals the reported action id, redrawing
     * after each match.
     */
    @Override
    public void onReportProgress(final ActionInfo actionInfo, final double num) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adapterData.size(); i++) {
                    if (((ActionColloInfo) adapterData.get(i).get("map_val_action")).collectRelationId == actionInfo.actionId) {
                        adapterData.get(i).put("map_val_action_download_progress", num);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Success marks matching rows finished, and any other result resets them to not downloaded;
     * one redraw follows the loop.
     */
    @Override
    public void onDownLoadFileFinish(final ActionInfo actionInfo, final DownloadEvents.DownloadResult status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adapterData.size(); i++) {
                    if (((ActionColloInfo) adapterData.get(i).get("map_val_action")).collectRelationId == actionInfo.actionId) {
                        if (status == DownloadEvents.DownloadResult.success) {
                            adapterData.get(i).put("map_val_action_download_state",
                                    ActionController.DownloadState.download_finish);
                        } else {
                            adapterData.get(i).put("map_val_action_download_state",
                                    ActionController.DownloadState.not_download);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * If the history arrives before the collection list, adapterData is still empty and this only
     * triggers a redraw.
     */
    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> historyList) {
        //刷新已下载动作显示
        this.historyRecords = historyList;
        refreshDownloadStates();
    }

    @Override
    public void onReadCollocationRecordFinish(boolean issuccess, final String message, List<ActionColloInfo> list) {
        // A failed read shows the message, but the code below still runs: the dialog closes and
        // the list is rebuilt from whatever came back.
        if (!issuccess) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActionsColloActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The cancel is wrapped so that a failure there cannot stop the list from being rebuilt.
        try {
            loadingDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored before filterActions and requestMissingCovers, since both read collectionList.
        collectionList = list;
        filterActions("");
        requestMissingCovers();
    }

    @Override
    public void onCollocateFinish(long actionId, boolean issuccess, String message) {

    }

    @Override
    public void onChangeFinish(ActionInfo actionInfo) {

    }

    @Override
        public void closePage() {
            finish();
    }

    /**
     * After a successful removal the records are read again and the dialog is shown until
     * onReadCollocationRecordFinish cancels it.
     */
    @Override
    public void onCollocateRmoveFinish(boolean issuccess) {
        try {
            loadingDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (issuccess) {
            ((CollocatePresenter)presenter).readCollocationRecords();
            if(loadingDialog==null){
                loadingDialog = LoadingDialog.create(this, ActionsColloActivity.this);
            }
            loadingDialog.show();
        }
    }

    /**
     * Each cover is stored and redrawn through the handler, and getView picks it up by collectId
     * on the next pass.
     */
    @Override
    public void onNoteDataChaged(final Bitmap bitmap, final long collectId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.Logger.log("分页请求","加入页面内存"+collectId);

                coverCache.put(collectId, bitmap);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
