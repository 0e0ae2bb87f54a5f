/*
 * Binds each row map's values (name, type logo, time, description, view count, thumbnail, download
 * state and progress) to the row layout, and a null entry to the load-more layout. The maps are
 * shared with the presenter: the state icon's tap reads and writes the row's
 * "map_val_action_download_state" entry, while presenter.startDownload and isRobotDisconnected
 * decide what that tap does. When the maps change, rows are redrawn through updateItem or
 * notifyDataSetChanged.
 */
package com.alderen.alpha1s.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.ui.ActionsLibPreViewActivity;
import com.alderen.alpha1s.ui.PlayActionActivity;
import com.alderen.alpha1s.ui.presenter.ActionController;
import com.alderen.alpha1s.ui.presenter.ActionController.DownloadState;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.utils.GsonProvider;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * The rows of an online-library tab: each action with its thumbnail and its download state, whose
 * icon downloads the action, shows the download's progress, or plays it once downloaded; a tap on
 * the row opens the action's detail page. A null
 * item is the row that says more are loading.
 */
public class ActionsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view types getItemViewType returns: a null item gives LOADING, any other gives ROW.
     */
    private static final int ROW = 0;
    private static final int LOADING = 1;

    /** Thumbnails load only while the list is not flung. */
    public boolean isScrollIdle = true;
    /**
     * One map per row keyed by "map_val_..." names, or null for the loading row; the list itself
     * must not be null, since getItemCount calls size on it.
     */
    protected List<Map<String, Object>> items;
    private final Activity activity;
    private final ActionsPresenter2 presenter;

    public ActionsRecyclerAdapter(List<ActionInfo> actions, List<Map<String, Object>> items, Activity activity, ActionsPresenter2 presenter) {
        this.items = items;
        this.activity = activity;
        this.presenter = presenter;
    }

    /** Redraws the row at position after its item changed. */
    public void updateItem(List<Map<String, Object>> items, int position) {
        // Rebinds only that row, so the spin animation of other rows keeps running.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? LOADING : ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == LOADING ? R.layout.layout_load_more : R.layout.layout_action_item_online;
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; rows look up
        // their views by id on each bind instead of caching them.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Map<String, Object> item = items.get(position);
        View row = holder.itemView;
        if (item == null) {
            ((TextView) row.findViewById(R.id.txt_add)).setText(R.string.ui_common_loading);
            return;
        }
        final ActionInfo info = (ActionInfo) item.get("map_val_action");
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ActionsLibPreViewActivity.class).putExtra("Action_key", GsonProvider.get().toJson(info)));
            }
        });
        ((TextView) row.findViewById(R.id.txt_action_name)).setText((String) item.get("map_val_action_name"));
        ((ImageView) row.findViewById(R.id.img_type_logo)).setImageResource((Integer) item.get("map_val_action_type_logo_res"));
        ((TextView) row.findViewById(R.id.txt_type_des)).setText((String) item.get("map_val_action_type_logo_res_des"));
        ((TextView) row.findViewById(R.id.txt_time)).setText((String) item.get("map_val_action_time"));
        ((TextView) row.findViewById(R.id.txt_disc)).setText((String) item.get("map_val_action_disc"));
        ((TextView) row.findViewById(R.id.txt_sees)).setText(String.valueOf(item.get("map_val_action_browse_time")));
        // While the list is flung no Glide request is made, so the thumbnail view keeps whatever
        // it showed before.
        if (isScrollIdle) {
            Glide.with(activity).load(info.actionImagePath).placeholder(R.drawable.sec_action_logo).dontAnimate().into((ImageView) row.findViewById(R.id.action_logo));
        }
        ImageView state = (ImageView) row.findViewById(R.id.img_state);
        TextView progress = (TextView) row.findViewById(R.id.txt_progress);
        DownloadState downloadState = (DownloadState) item.get("map_val_action_download_state");
        progress.setVisibility(downloadState == DownloadState.downing ? View.VISIBLE : View.GONE);
        if (downloadState == DownloadState.downing) {
            state.setImageResource(R.drawable.actionlib_item_downloading_icon);
            // The progress is stored as a Double and cut to a whole number, so 42.7 shows as
            // "42%".
            progress.setText((int) (double) (Double) item.get("map_val_action_download_progress") + "%");
            // Progress updates rebind the row often; starting the spin only when none runs keeps
            // it from restarting on each update.
            if (state.getAnimation() == null) {
                Animation spin = AnimationUtils.loadAnimation(activity, R.anim.turn_around_anim);
                state.startAnimation(spin);
            }
        } else {
            // A recycled view may come from a row that was downloading, so its spin is stopped
            // here.
            state.clearAnimation();
            state.setImageResource(downloadState == DownloadState.download_finish ? R.drawable.actionlib_item_play_icon : R.drawable.actionlib_item_download_icon);
        }
        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the state at tap time rather than bind time, because the map may have
                // changed since the row was bound.
                DownloadState now = (DownloadState) item.get("map_val_action_download_state");
                // The row is marked as downloading only when startDownload accepts; a tap while a
                // download runs does nothing.
                if (now == DownloadState.not_download && presenter.startDownload(info)) {
                    item.put("map_val_action_download_state", DownloadState.downing);
                    // Redraws every row, which brings up the spinner and progress text on this
                    // one.
                    notifyDataSetChanged();
                } else if (now == DownloadState.download_finish) {
                    // A finished action plays only with a robot connected; otherwise a toast asks
                    // for one.
                    if (presenter.isRobotDisconnected()) {
                        Toast.makeText(activity, R.string.ui_action_connect_robot, Toast.LENGTH_SHORT).show();
                    } else {
                        activity.startActivity(new Intent(activity, PlayActionActivity.class)
                                .putExtra("Start_Tpye", ActionController.StartType.nomal_type)
                                .putExtra("action_info", "")
                                .putExtra("action_type", ActionController.ActionType.My_download));
                    }
                }
            }
        });
    }
}
