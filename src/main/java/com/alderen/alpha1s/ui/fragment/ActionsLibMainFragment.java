/*
 * Shows the action library screen, made of a fixed six-entry category grid and a list of online
 * actions. Tapping a grid entry opens the square detail screen for that category. The list is
 * driven by actionDataList, where each entry is a map of string keys holding an ActionInfo,
 * display fields, a download state and a progress value. Rows draw their thumbnail from
 * bitmapCache after loadActionImages has asked downloadManager for bitmaps of every listed action,
 * and each row's state icon either starts a download or opens the play screen.
 */
package com.alderen.alpha1s.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.library.UbtBanner.ConvenientBanner;
import com.alderen.alpha1s.ui.ActionsSquareDetailActivity;
import com.alderen.alpha1s.ui.PlayActionActivity;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.utils.DebugLog;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动作库fragment
 */
public class ActionsLibMainFragment extends BaseFragment implements ActionLoadCallback {
    private View rootView;
    private ListView actionsListView;
    /**
     * Backing list shared with onlineActionsAdapter. getView and the click handlers read and
     * change these maps in place by position, so each entry must carry the keys used below, such
     * as map_val_action and map_val_action_download_state.
     */
    private List<Map<String, Object>> actionDataList;
    private SimpleAdapter onlineActionsAdapter;
    private GridView typeGridView;
    private SimpleAdapter typeAdapter;
    private List<ActionRecordInfo> recordList = null;
    /**
     * Thumbnail size in dp, -1 until loadActionImages reads a positive size from a row's image
     * view.
     */
    private float itemHeight = -1;
    private float itemWidth = -1;
    /**
     * Thumbnails keyed by ActionInfo.actionId, read when a row is bound.
     */
    private Map<Long, Bitmap> bitmapCache;
    /**
     * Becomes true once both sizes are positive. Until then, every row bind repeats the reset and
     * the request in loadActionImages.
     */
    public boolean sizeReady = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConvenientBanner banner;
    private ActionsPresenter2 downloadManager = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout_* attributes are not applied. initViews
        // runs before initListeners because the listener setup needs actionsListView.
        rootView = inflater.inflate(R.layout.fragment_actions_lib_main, null);
        initViews();
        initListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDataUpdated() {
    }

    /**
     * Reads the thumbnail size from the image view's layout params, then clears bitmapCache and
     * requests bitmaps for every action currently in actionDataList, passing ids and image paths
     * as parallel lists in the same order. This happens on every call while sizeReady is false,
     * including the call that finally sets it. If either converted size is zero or negative, the
     * next call repeats the whole clear and request.
     */
    public void loadActionImages(ImageView v) {
        if (!sizeReady) {
            itemHeight = DensityUtils.pxToDp(getActivity(), v.getLayoutParams().height);
            itemWidth = DensityUtils.pxToDp(getActivity(), v.getLayoutParams().width);
            if(itemHeight > 0 && itemWidth >0)
                sizeReady = true;
            //初始化
            if (null == bitmapCache) {
                bitmapCache = new HashMap<>();
            }
            bitmapCache.clear();
            List<Long> ids = new ArrayList<>();
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < actionDataList.size(); i++) {
                ids.add(((ActionInfo) actionDataList.get(i).get("map_val_action")).actionId);
                paths.add(((ActionInfo) actionDataList.get(i).get("map_val_action")).actionImagePath);
            }
            downloadManager.requestBitmaps(ids, paths, itemHeight, itemWidth, -1);
        }
    }

    /**
     * Builds the category grid from two parallel arrays. The click listener's switch maps grid
     * position to SquareType, so imageIds, names and the cases must stay in the same order, and
     * the loop bound of 6 must equal the array lengths.
     */
    private void initTypeGrid(Context context) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        int[] imageIds = new int[]{
                R.drawable.actions_square_ishow,
                R.drawable.actions_square_dance_ft,
                R.drawable.actions_square_sport_ft,
                R.drawable.actions_square_story_ft,
                R.drawable.actions_square_science_ft,
                R.drawable.actions_square_child_ft};
        String[] names = new String[]{
                getStringByName("ui_square_ishow"),
                getStringByName("ui_square_dance"),
                getStringByName("ui_square_sport"),
                getStringByName("ui_square_story"),
                getStringByName("ui_square_science"),
                getStringByName("ui_square_childrensong")
        };
        for (int i = 0; i < 6; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", imageIds[i]);
            item.put("name", names[i]);
            items.add(item);
        }

        // SimpleAdapter binds the drawable id stored under image and the text stored under name to
        // the item's image and description views.
        typeAdapter = new SimpleAdapter(context, items, R.layout.layout_playground_actions_grid_item,
                new String[]{"image", "name"},
                new int[]{R.id.img_actions_item, R.id.img_actions_des});

        typeGridView.setAdapter(typeAdapter);

        typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 5 uses the ui_square_childrensong label but opens the Rhymes square
                // type. Positions outside 0..5 do nothing.
                switch (position) {
                    case 0:
                        ActionsSquareDetailActivity.start(getActivity(), ActionsPresenter2.SquareType.Show.ordinal(),1);
                        break;
                    case 1:
                        ActionsSquareDetailActivity.start(getActivity(), ActionsPresenter2.SquareType.Dance.ordinal(),1);
                        break;
                    case 2:
                        ActionsSquareDetailActivity.start(getActivity(), ActionsPresenter2.SquareType.Sport.ordinal(),1);
                        break;

                    case 3:
                        ActionsSquareDetailActivity.start(getActivity(), ActionsPresenter2.SquareType.Story.ordinal(),1);
                        break;
                    case 4:
                        ActionsSquareDetailActivity.start(getActivity(), ActionsPresenter2.SquareType.Science.ordinal(),1);
                        break;

                    case 5:
                        ActionsSquareDetailActivity.start(getActivity(), ActionsPresenter2.SquareType.Rhymes.ordinal(),1);
                        break;
                }
            }
        });
    }

    @Override
    protected void initViews() {
        typeGridView = (GridView) rootView.findViewById(R.id.lay_lib_types);
        initTypeGrid(getActivity());
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // Posted rather than called directly, so it runs on a later pass of the UI thread after
        // the layout is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        banner = (ConvenientBanner) rootView.findViewById(R.id.convenientBanner);
        actionsListView = (ListView) rootView.findViewById(R.id.lst_actions);
        actionDataList = new ArrayList<>();
        // Each row's fields come from the map keys in the from-array, paired by index with the
        // view ids in the to-array. getView then sets the thumbnail, type icon, state icon and
        // progress by hand.
        onlineActionsAdapter = new SimpleAdapter(getActivity(), actionDataList, R.layout.layout_action_item_online,
                new String[]{"map_val_action_logo_res",
                        "map_val_action_name", "map_val_action_type_logo_res", "map_val_action_time",
                        "map_val_action_disc", "map_val_action_download_state", "map_val_action_type_logo_res_des", "map_val_action_browse_time"},
                new int[]{R.id.action_logo, R.id.txt_action_name, R.id.img_type_logo, R.id.txt_time, R.id.txt_disc,
                        R.id.img_state, R.id.txt_type_des, R.id.txt_sees}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                DebugLog.Logger.log("历史数据测试","刷新数据");
                View view = super.getView(position, convertView, parent);

                // Errors in the thumbnail step are caught and printed, so a failure there does not
                // stop the row from being built.
                try {
                    ImageView img = (ImageView) view.findViewById(R.id.action_logo);
                    // Called on every bind, but it only does work until sizeReady is set, so
                    // normally only the first binds trigger the bitmap request.
                    loadActionImages(img);
                    Bitmap bitmap = bitmapCache.get(((ActionInfo)actionDataList.get(position).get("map_val_action")).actionId);
                    if(null != bitmap){
                        bitmapCache.put(((ActionInfo)actionDataList.get(position).get("map_val_action")).actionId, bitmap);
                        img.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                final ImageView iconStateView = (ImageView) view.findViewById(R.id.img_state);      // 缓存状态图标
                final TextView progressTextView = (TextView) view.findViewById(R.id.txt_progress);  // 相对的缓存进度
                ImageView iconTypeView = (ImageView) view.findViewById(R.id.img_action_type);       // 动作类型图标

                // Resource type 0 shows the action-type icon and any other value hides it. The
                // value must be stored as an Integer because it is unboxed here.
                int resType = (int) actionDataList.get(position).get("map_val_action_resource_type");
                if (resType == 0) {
                    iconTypeView.setVisibility(View.VISIBLE);
                } else {
                    iconTypeView.setVisibility(View.GONE);
                }

                // A new listener is set on every bind and captures position, so it acts on the
                // entry this row currently shows.
                iconStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionController.DownloadState curState = (ActionController.DownloadState) actionDataList.get(position).get("map_val_action_download_state");
                        // Only an action that has not been downloaded starts a download, and the
                        // row switches to downloading only if downloadManager accepts it.
                        // notifyDataSetChanged rebinds the rows, and adjustRefreshHeight then
                        // resizes the refresh layout to the new list height.
                        if (curState == ActionController.DownloadState.not_download) {
                            boolean accept = downloadManager.startDownload((ActionInfo) actionDataList.get(position).get("map_val_action"));
                            if (accept) {
                                actionDataList.get(position).put("map_val_action_download_state", ActionController.DownloadState.downing);
                                onlineActionsAdapter.notifyDataSetChanged();
                                adjustRefreshHeight(actionsListView);
                            }
                        } else if (curState == ActionController.DownloadState.download_finish) {
                            // A finished download opens PlayActionActivity only while the robot is
                            // connected; otherwise a short toast asks the user to connect it. Taps
                            // on rows that are still downloading do nothing.
                            if (downloadManager.isRobotDisconnected()) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ui_action_connect_robot),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent().setClass(getActivity(), PlayActionActivity.class);
                                intent.putExtra("Start_Tpye", ActionController.StartType.nomal_type);
                                intent.putExtra("action_info", "");
                                intent.putExtra("action_type", ActionController.ActionType.My_download);
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });

                // The three download states choose the state icon, and SkinManager then applies
                // the skin's version of the same drawable name. The finished and waiting states
                // hide the progress text and stop any spin left on a recycled view.
                if ((ActionController.DownloadState) actionDataList.get(position).get("map_val_action_download_state") == ActionController.DownloadState.download_finish) { // 已下载，可点击
                    progressTextView.setVisibility(View.GONE);
                    iconStateView.clearAnimation();

                    iconStateView.setImageResource(R.drawable.actionlib_item_play_icon);
                    SkinManager.getInstance().changeViewSkin(iconStateView, "actionlib_item_play_icon");

                } else if ((ActionController.DownloadState) actionDataList.get(position).get("map_val_action_download_state") == ActionController.DownloadState.not_download) {    // 等待下载
                    progressTextView.setVisibility(View.GONE);
                    iconStateView.clearAnimation();

                    iconStateView.setImageResource(R.drawable.actionlib_item_download_icon);
                    SkinManager.getInstance().changeViewSkin(iconStateView, "actionlib_item_download_icon");

                } else if ((ActionController.DownloadState) actionDataList.get(position).get("map_val_action_download_state") == ActionController.DownloadState.downing) {// 下载
                    iconStateView.setImageResource(R.drawable.actionlib_item_downloading_icon);
                    SkinManager.getInstance().changeViewSkin(iconStateView, "actionlib_item_downloading_icon");
                    iconStateView.setVisibility(View.VISIBLE);
                    // The spin starts only when the progress text was not already visible. A
                    // recycled view that is already showing progress keeps its running animation
                    // instead of restarting it on every rebind.
                    if (progressTextView.getVisibility() != View.VISIBLE) {
                        progressTextView.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.turn_around_anim);
                        LinearInterpolator lin = new LinearInterpolator();
                        animation.setInterpolator(lin);
                        iconStateView.startAnimation(animation);
                    }
                    // Progress is stored as a Double and truncated for display, so 42.7 becomes
                    // "42%".
                    double p = (double) actionDataList.get(position).get("map_val_action_download_progress");
                    progressTextView.setText(String.valueOf((int) p + "%"));
                }
                return view;
            }
        };
        actionsListView.setAdapter(onlineActionsAdapter);



    }


    @Override
    protected void initListeners() {
        actionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }

        });
    }

    /**
     * Sums the measured height of every adapter row, each built fresh through getView and measured
     * with unspecified specs, plus the dividers between rows, and gives that total to the refresh
     * layout so it wraps the whole list. For example, three 100px rows with a 2px divider give 300
     * + 2*2 = 304.
     */
    private void adjustRefreshHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            height += listItem.getMeasuredHeight();
        }
        // With an empty adapter this adds minus one divider. A positive divider height then makes
        // the total negative, and the check below leaves the layout unchanged.
        height += listView.getDividerHeight() * (adapter.getCount() - 1);
        if (height >= 0) {
            ViewGroup.LayoutParams params = swipeRefreshLayout.getLayoutParams();
            params.height = height;
            swipeRefreshLayout.setLayoutParams(params);
        }
    }
}
