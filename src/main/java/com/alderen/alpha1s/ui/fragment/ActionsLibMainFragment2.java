/*
 * Shows the second-level action library screen: a grid of six category tiles, an auto-rotating
 * image banner, and a vertical list of actions with per-row download state. Banner data comes
 * either from a static cache shared by all instances or from a network request, and both paths end
 * by posting message 1 to the handler, which builds the banner and may then request the
 * promotional scheme. The scheme flow is a chain of handler messages: the request posts 2, a
 * background thread loads the icon and posts 3 only while the fragment is resumed, and 3 creates
 * the dialog and records the scheme as handled. Download callbacks change the row maps in place
 * and post message 0 so that one row is redrawn on the main thread. Pending messages are dropped
 * in onStop.
 */
package com.alderen.alpha1s.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.baoyz.pg.PG;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.adapter.ActionsAdapter;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.net.http.request.RequestClient;
import com.alderen.alpha1s.net.http.request.RequestParams;
import com.alderen.alpha1s.net.http.request.ResultCallback;
import com.alderen.alpha1s.data.ResponseValidator;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BannerInfo;
import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.data.model.UserInfo;
import com.alderen.alpha1s.library.UbtBanner.ConvenientBanner;
import com.alderen.alpha1s.library.UbtBanner.holder.BannerHolder;
import com.alderen.alpha1s.library.UbtBanner.holder.BannerHolderCreator;
import com.alderen.alpha1s.library.UbtBanner.listener.OnBannerItemClickListener;
import com.alderen.alpha1s.ui.ActionsLibMainActivity;
import com.alderen.alpha1s.ui.ActionsSquareDetailActivity;
import com.alderen.alpha1s.ui.BannerDetailActivity;
import com.alderen.alpha1s.ui.BaseActivity;
import com.alderen.alpha1s.ui.SchemeDialog;
import com.alderen.alpha1s.ui.WebContentActivity;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.ui.custom.AppGuideView;
import com.alderen.alpha1s.ui.custom.MyLinearLayoutManager;
import com.alderen.alpha1s.data.BitmapLoader;
import com.alderen.alpha1s.utils.GsonProvider;
import com.alderen.alpha1s.utils.DebugLog.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动作库二级页面,作用于{@link ActionsLibMainActivity}
 */
public class ActionsLibMainFragment2 extends BaseFragment implements ActionLoadCallback {

    private static final String TAG = "ActionsLibMainFragment2";

    /**
     * Static, so it outlives any one fragment and is shared by every instance; initViews reuses it
     * instead of requesting banners again, and fetchBanners replaces its contents only when the
     * server returns a non-empty list.
     */
    public static List<BannerInfo> bannerCache = new ArrayList<>();
    private RecyclerView actionsList;
    private MyLinearLayoutManager layoutManager;
    private ActionsAdapter actionsAdapter;
    /**
     * Each map describes one list row, keyed by strings such as "map_val_action" for the
     * ActionInfo plus the download state and progress; the adapter and the download callbacks read
     * and write these same map objects.
     */
    private List<Map<String, Object>> actionItems = new ArrayList<>();
    public BaseActivity activity;
    private View rootView;
    private ActionsPresenter2 schemeHelper = null;
    private List<ActionRecordInfo> recordInfos = null;
    /**
     * Kept parallel to bannerInfos: the image URL at index i belongs to the banner at index i,
     * which the banner click listener relies on when it looks up bannerInfos by page position.
     */
    private List<String> bannerImages = new ArrayList<>();
    private List<BannerInfo> bannerInfos = new ArrayList<>();
    private ConvenientBanner banner;
    private GridView typeGrid;
    private SimpleAdapter typeAdapter;
    private AppGuideView guideView;
    /**
     * Set true in onResume and false in onStop, and read from the icon-loading thread to decide
     * whether the scheme dialog should still be shown.
     */
    private boolean isResumed;

    /**
     * An instance built through this constructor has a null schemeHelper, which the list adapter
     * and the message 2 and 3 handling both use.
     */
    public ActionsLibMainFragment2() {

    }

    /**
     * The presenter supplied here is handed to the list adapter, builds the row maps in
     * updateActions and stores the id of the last scheme shown.
     */
    @SuppressLint("ValidFragment")
    public ActionsLibMainFragment2(ActionsPresenter2 schemeHelper) {
        Logger.log(TAG, "new ActionsLibMainFragment2");
        this.schemeHelper = schemeHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        // Inflated with a null parent, so the root view's layout params are not taken from the
        // container.
        rootView = inflater.inflate(R.layout.fragment_actions_lib_main_2, null);
        // rootView must be assigned before initViews, because every view lookup there goes through
        // it.
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;

        if (banner != null) {
            // Rotation restarts with a 3000 ms interval each time the fragment resumes and is
            // paused again in onPause.
            banner.startTurning(3000);
        }

        if (getActivity() != null) {
            // The guide view is built at most once while the activity reports the guide as not yet
            // shown; closing it triggers guideCloseListener.
            if (!((BaseActivity) getActivity()).isGuideShown()) {
                if (null == guideView) {
                    Logger.log(TAG, "--->create AppGuideView!");
                    guideView = new AppGuideView(getActivity(), guideCloseListener);
                }
            }
        }


        // The scheme is requested on resume only when the activity's scheme flag is not "1" and
        // the guide has already been shown, so the request does not run while the guide is still
        // pending.
        if (!((BaseActivity) getActivity()).getSchemeFlag().equals("1")) {
            if (((BaseActivity) getActivity()).isGuideShown()) {

                fetchSchemeInfo();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (banner != null) {
            banner.stopTurning();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        isResumed = false;

        Logger.log(TAG, "--->onStop!");

        // The handler is a field initializer and is not null here. Dropping messages 0 to 3 keeps
        // queued row redraws, banner setup and scheme steps from running after stop; a thread
        // still loading an icon checks isResumed, which is now false, so it posts no message 3.
        if (null != handler) {
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(1);
            handler.removeMessages(0);
        }

        // Closing and clearing the guide lets the next onResume build a fresh one if the guide
        // still has not been shown.
        if (null != guideView) {
            guideView.closeAppGuideView();
            guideView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void initViews() {
        initTypeGrid(getActivity());
        initRecyclerView();

        Logger.log(TAG, "-mBannerInfosCache.size()-"+bannerCache.size());
        // On a cache hit the cached banners are copied into the instance lists and message 1 is
        // posted directly, skipping the network; an empty cache calls fetchBanners, which also
        // ends with message 1.
        if (bannerCache.isEmpty()) {
            fetchBanners();
        } else {
            // Clearing first keeps the two parallel lists from holding duplicate entries when the
            // view is created again for the same fragment.
            bannerInfos.clear();
            bannerImages.clear();

            bannerInfos.addAll(bannerCache);
            for (BannerInfo bannerInfo : bannerInfos) {
                bannerImages.add(bannerInfo.recommendImage);
            }
            // Posting message 1 rather than calling initBanner here makes the cached path and the
            // network path set up the banner through the same handler case.
            handler.sendEmptyMessage(1);
        }
    }


    @Override
    protected void initListeners() {

    }

    /**
     * Requests the scheme list for the user's country and uses only its first entry; the values go
     * to the handler as message 2, so the dialog work starts on the main thread.
     */
    private void fetchSchemeInfo() {

        AlphaApplication appContext = (AlphaApplication) activity.getApplicationContext();
        UserInfo userInfo = appContext.getUserInfo();
        // With no user info the request is sent with an empty country code instead of failing.
        String countryCode = userInfo == null ? "" : userInfo.countryCode;

        RequestClient.request(10011L, RequestParams.getUrl(RequestParams.ApiPath.getScheme),
                RequestParams.buildParams(new String[]{countryCode}, RequestParams.ApiPath.getScheme, getActivity()),
                new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, final String result, long apiId) {
                        try {
                            // An invalid response or any parsing exception is swallowed and leaves
                            // hasGetScheme false, so a later message 1 or guide close can try
                            // again.
                            if (ResponseValidator.isValid(result)) {
                                JSONObject object = new JSONObject(result);
                                object = object.getJSONObject("models");
                                JSONArray array = object.getJSONArray("schemeInfo");
                                // An empty list marks the scheme as handled, so no later trigger
                                // requests it again in this process.
                                if (array.length() == 0) {
                                    ActionsPresenter2.hasGetScheme = true;
                                } else {
                                    // 只取第一个scheme
                                    for (int i = 0; i < array.length(); i++) {
                                        // The loop acts only at index 0; for example an array of
                                        // three schemes produces a single message for the first
                                        // one.
                                        if (i == 0) {
                                            JSONObject item = array.getJSONObject(i);
                                            // getString throws if any of the four keys is missing,
                                            // and the catch below then ends the attempt without
                                            // sending message 2.
                                            String schemeName = item.getString("schemeName");
                                            String schemeIcon = item.getString("schemeIcon");
                                            String schemeId = item.getString("schemeId");
                                            String schemeUrl = item.getString("schemeUrl");


                                            Message message = new Message();
                                            message.what = 2;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("schemeName", schemeName);
                                            bundle.putString("schemeIcon", schemeIcon);
                                            bundle.putString("schemeId", schemeId);
                                            bundle.putString("schemeUrl", schemeUrl);

                                            message.setData(bundle);
                                            handler.sendMessage(message);
                                            Logger.log(TAG, "schemeId:" + schemeId + "   schemeName:" + schemeName + " schemeIcon:" + schemeIcon + " schemeUrl:" + schemeUrl);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Runs when the guide closes: it tells the activity the guide is done and, when flag is true
     * and no scheme has been handled yet, requests the scheme that onResume skipped while the
     * guide was pending.
     */
    private AppGuideView.AppGuideCloseListener guideCloseListener = new AppGuideView.AppGuideCloseListener() {
        @Override
        public void appGuideClose(boolean flag) {
            ((BaseActivity) getActivity()).onGuideClosed();
            if (flag && !ActionsPresenter2.hasGetScheme) {
                fetchSchemeInfo();
            }
        }
    };

    /**
     * Main-thread dispatcher for all UI updates: 0 redraws one row whose index is in obj, 1 means
     * banner data is ready, 2 carries scheme info, 3 carries the loaded icon. It binds to the
     * looper of the thread that creates the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj must be an Integer row index, as posted through postMessage by the
                    // download callbacks.
                    actionsAdapter.notifyItemChanged((Integer) msg.obj);
                    break;
                case 1:
                    //banner数据请求结束,初始化banner相关信息
                    initBanner();
                    Logger.log(TAG, "mHelper=" + schemeHelper);
                    Logger.log(TAG, "hasGetScheme:" + ActionsPresenter2.hasGetScheme);
                    // After the banner is built, the scheme is requested only if none has been
                    // handled yet and the guide has been shown; otherwise the guide close listener
                    // makes the request.
                    if (!ActionsPresenter2.hasGetScheme && ((BaseActivity) getActivity()).isGuideShown()) {

                        fetchSchemeInfo();
                    }
                    break;
                case 2:
                    final Bundle bundle = msg.getData();
                    final String schemeId = bundle.getString("schemeId");


                    Logger.log(TAG, "schemeId:" + schemeId + "  pre:" + schemeHelper.getSchemeId());

                    // Returns early when the incoming id equals the id schemeHelper saved and the
                    // activity flag is "1"; for example saved id "7" with flag "1" stops for
                    // incoming "7" but goes on to load the icon for incoming "8".
                    if (schemeId.equals(schemeHelper.getSchemeId()) && ((BaseActivity) getActivity()).getSchemeFlag().equals("1")) {
                        // 已有scheme信息
                        return;
                    }
                    final String schemeName = bundle.getString("schemeName");
                    final String schemeIcon = bundle.getString("schemeIcon");
                    final String schemeUrl = bundle.getString("schemeUrl");

                    // The icon is loaded off the main thread and its result comes back through
                    // message 3, so only the handler touches the UI.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //sacheme弹框内容
                            Bitmap iconBitmap = BitmapLoader.load(schemeIcon, getActivity());

                            Logger.log(TAG, "tester----------mBitmap::" + iconBitmap + "     schemeIcon:" + schemeIcon + " isResume:" + isResumed);

                            // A null bitmap or a fragment that is no longer resumed ends the chain
                            // with no message, and hasGetScheme stays false so the scheme can be
                            // offered again later.
                            if (null != iconBitmap && isResumed) {
                                Message message = new Message();
                                message.what = 3;
                                Bundle bundle = new Bundle();
                                bundle.putString("schemeName", schemeName);
                                bundle.putString("schemeIcon", schemeIcon);
                                bundle.putString("schemeId", schemeId);
                                bundle.putString("schemeUrl", schemeUrl);

                                // The bitmap travels in obj while the Bundle carries the four
                                // strings.
                                message.obj = iconBitmap;
                                message.setData(bundle);

                                handler.sendMessage(message);
                            }

                        }
                    }).start();

                    break;
                case 3:
                    final Bundle schemeBundle = msg.getData();
                    // After the dialog is created the scheme id is saved and the static
                    // hasGetScheme flag is set, so the same scheme is not offered again for the
                    // life of the process.
                    new SchemeDialog(getActivity(), schemeBundle.getString("schemeName"), schemeBundle.getString("schemeId"), schemeBundle.getString("schemeUrl"), (Bitmap) msg.obj);
                    schemeHelper.saveSchemeId(schemeBundle.getString("schemeId"));
                    ActionsPresenter2.hasGetScheme = true;

                    break;
            }
        }
    };


    /**
     * Every outcome of the banner request, whether success, invalid response or parse failure,
     * posts message 1, so the banner is always built, possibly with no pages.
     */
    private void fetchBanners() {
        RequestClient.request(10010L, RequestParams.getUrl(RequestParams.ApiPath.get_bana_imgs),
                RequestParams.buildParams(new String[]{"3"},
                        RequestParams.ApiPath.get_bana_imgs, getActivity()),
                new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, final String result, long apiId) {
                        //最终banner数据中招取@bannerInfos
                        if (ResponseValidator.isValid(result)) {
                            try {
                                BaseResponseModel<List<BannerInfo>> response = (BaseResponseModel<List<BannerInfo>>) GsonProvider.get().fromJson(result, new TypeToken<BaseResponseModel<List<BannerInfo>>>() {
                                }.getType());
                                // The parsed list replaces bannerInfos, and its image URLs are
                                // appended to bannerImages in the same order, keeping index i in
                                // both lists on the same banner.
                                ActionsLibMainFragment2.this.bannerInfos = response.models;

                                for (BannerInfo bannerInfo : ActionsLibMainFragment2.this.bannerInfos) {
                                    ActionsLibMainFragment2.this.bannerImages.add(bannerInfo.recommendImage);
                                }
                                // 设置banner缓存
                                if (ActionsLibMainFragment2.this.bannerInfos.size() != 0) {
                                    if(!bannerCache.isEmpty()){
                                        bannerCache.clear();
                                    }
                                    bannerCache.addAll(ActionsLibMainFragment2.this.bannerInfos);
                                }

                                handler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                handler.sendEmptyMessage(1);
                                e.printStackTrace();
                            }
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        //轮播图部分
        banner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
        // Each page gets its own BannerImageHolder, and bannerImages supplies the URL that holder
        // displays for that position.
        banner.setPages(new BannerHolderCreator() {
            @Override
            public Object createHolder() {
                return newHolder();
            }

            public BannerImageHolder newHolder() {
                return new BannerImageHolder();
            }
        }, bannerImages);
        banner.setPageIndicator(new int[]{R.drawable.sel_point_close, R.drawable.sel_point})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        banner.startTurning(3000);

        // The click position indexes bannerInfos directly, which holds only while it stays
        // parallel to bannerImages.
        banner.setOnItemClickListener(new OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                BannerInfo bannerInfo = bannerInfos.get(position);
                Logger.log(TAG, "----mUbtBanner---onItemClick----" + position + ", " + bannerInfo.recommendForwardType);
                // Forward types 1 and 4 open a web page, 2 and 3 open the banner detail screen,
                // and any other type ignores the click.
                switch (bannerInfo.recommendForwardType) {
                    case 1:
                    case 4:     // web限定
                        String title = "";
                        // Fallback target used when the banner has no clickForward entries.
                        String targetUrl = "www.robot-vendor.example";
                        if (bannerInfo.clickForward != null && bannerInfo.clickForward.size() != 0) {
                            targetUrl = bannerInfo.clickForward.get(0).actionUrl;
                            // Type 4 appends the fromWebview flag with the right separator:
                            // "a/b?x=1" becomes "a/b?x=1&fromWebview=true" and "a/b" becomes
                            // "a/b?fromWebview=true".
                            if (bannerInfo.recommendForwardType == 4) {
                                if (targetUrl.contains("?")) {
                                    targetUrl = targetUrl + "&fromWebview=true";
                                } else {
                                    targetUrl = targetUrl + "?fromWebview=true";
                                }
                            }
                        }

                        // recommendUrl holds JSON with "CN" and "EN" arrays; the title is
                        // actionTitle of the first entry of "CN" when the device locale's country
                        // is "CN", of "EN" otherwise, and any parse failure leaves the title
                        // empty.
                        if (!TextUtils.isEmpty(bannerInfo.recommendUrl)) {
                            JSONArray jsonArray;
                            try {
                                JSONObject jsonObject = new JSONObject(bannerInfo.recommendUrl);
                                if (getResources().getConfiguration().locale.getCountry().equals("CN")){
                                    jsonArray = jsonObject.getJSONArray("CN");
                                }else {
                                    jsonArray = jsonObject.getJSONArray("EN");
                                }
                                title = jsonArray.getJSONObject(0).getString("actionTitle");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                title = "";
                            }
                        }

                        WebContentActivity.start(getActivity(), targetUrl, title, true);
                        break;
                    case 2:
                    case 3: // 动作限定
                        // The banner goes to the detail screen converted to a Parcelable by PG.
                        BannerDetailActivity.start(activity,
                                PG.convertParcelable(bannerInfo));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initRecyclerView() {
        actionsList = (RecyclerView) rootView.findViewById(R.id.lst_actions);
        layoutManager = new MyLinearLayoutManager(getActivity(),
                MyLinearLayoutManager.VERTICAL, false);
        actionsAdapter = new ActionsAdapter(actionItems, getActivity(),
                schemeHelper);
        actionsList.setLayoutManager(layoutManager);
        actionsList.setAdapter(actionsAdapter);
        // The list's size does not depend on its content, which lets row changes from download
        // progress skip a full relayout.
        actionsList.setHasFixedSize(true);
        // 去除recyclerview闪烁问题
        ((SimpleItemAnimator) actionsList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * 初始化广场商店主页面按钮
     */
    private void initTypeGrid(Context context) {
        typeGrid = (GridView) rootView.findViewById(R.id.lay_lib_types);
        List<Map<String, Object>> dataList;
        dataList = new ArrayList<>();
        // Icons and names are paired by index, and the tapped grid position (0 to 5) is passed to
        // ActionsSquareDetailActivity, so reordering these arrays changes which category each tile
        // opens.
        int[] imageResIds = {R.drawable.actions_square_ishow,
                R.drawable.actions_square_dance_ft,
                R.drawable.actions_square_sport_ft,
                R.drawable.actions_square_story_ft,
                R.drawable.actions_square_science_ft,
                R.drawable.actions_square_child_ft};
        String[] names = {
                getStringByName("ui_square_ishow"), getStringByName("ui_square_dance"),
                getStringByName("ui_square_sport"), getStringByName("ui_square_story"),
                getStringByName("ui_square_science"), getStringByName("ui_square_childrensong")};
        for (int i = 0; i < imageResIds.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", imageResIds[i]);
            map.put("name", names[i]);

            dataList.add(map);
        }

        // SimpleAdapter binds by array index: "image" fills img_actions_item and "name" fills
        // img_actions_des in each tile.
        typeAdapter = new SimpleAdapter(context, dataList,
                R.layout.layout_playground_actions_grid_item, new String[]{
                "image", "name"}, new int[]{R.id.img_actions_item,
                R.id.img_actions_des});
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ActionsSquareDetailActivity.start(getActivity(), position, 1);
            }
        });
    }

    /**
     * 更新动作列表
     *
     * @param actionInfos 动作信息列表
     */
    public void updateActions(List<ActionInfo> actionInfos) {
        // recordInfos must be set through setRecordInfos before this call for the records to be
        // merged. actionItems now points to a new list, so later download callbacks search the new
        // maps.
        actionItems = schemeHelper.buildActionItems(actionInfos, recordInfos);
        if (actionsAdapter != null) {
            actionsAdapter.setData(actionItems);
        }
        // Ends the pull-to-refresh only when the host is ActionsLibMainActivity.
        if (getActivity() instanceof ActionsLibMainActivity) {
            ((ActionsLibMainActivity) getActivity()).stopRefresh();
        }
    }

    /**
     * Wraps obj and what into a message for the handler; the download callbacks use what 0 with
     * the row index as obj.
     */
    public void postMessage(Object obj, int what) {
        Message msg = new Message();
        msg.obj = obj;
        msg.what = what;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void initListenersPlaceholder() {
    }

    @Override
    public void refreshData() {
    }

    /**
     * 根据下载结果更新对应动作的下载状态
     */
    public void onDownloadStateChanged(ActionInfo action,
                                       DownloadEvents.DownloadResult result) {
        // Scans every row and updates each one whose actionId matches: success marks it finished
        // and resets the adapter data, failure marks it not downloaded. Both post message 0 so the
        // row is redrawn on the main thread.
        for (int i = 0; i < actionItems.size(); i++) {
            // Each row map is expected to hold an ActionInfo under "map_val_action"; the cast and
            // the actionId read depend on it.
            if (((ActionInfo) actionItems.get(i).get(
                    "map_val_action")).actionId == action.actionId) {
                if (result == DownloadEvents.DownloadResult.success) {
                    actionItems
                            .get(i)
                            .put("map_val_action_download_state",
                                    ActionController.DownloadState.download_finish);
                    actionsAdapter.setData(actionItems);
                    postMessage(Integer.valueOf(i), 0);
                } else {
                    actionItems
                            .get(i)
                            .put("map_val_action_download_state",
                                    ActionController.DownloadState.not_download);
                    postMessage(Integer.valueOf(i), 0);
                }
            }
        }
    }

    /**
     * Stores the new progress in the matching row's map, under the key the adapter reads, and
     * queues a redraw of that row through message 0.
     */
    public void onDownloadProgress(ActionInfo action, double progress) {
        for (int i = 0; i < actionItems.size(); i++) {
            if (((ActionInfo) actionItems.get(i).get(
                    "map_val_action")).actionId == action.actionId) {
                actionItems.get(i).put(
                        "map_val_action_download_progress",
                        progress);
                actionsAdapter.setData(actionItems);
                postMessage(Integer.valueOf(i), 0);
            }
        }
    }

    /**
     * Only stored here; the records are used by the next updateActions call.
     */
    public void setRecordInfos(List<ActionRecordInfo> recordInfos) {
        this.recordInfos = recordInfos;
    }

    /**
     * Page view for the banner: createView builds one ImageView stretched with FIT_XY, and
     * updateView loads the page's URL into it with Glide, showing a placeholder until the image
     * arrives.
     */
    public static class BannerImageHolder implements BannerHolder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void updateView(final Context context, int position, String data) {

            Glide.with(context).load(data).fitCenter().placeholder(R.drawable.action_online_nointroduction_icon).into(imageView);
        }
    }
}
