/*
 * Connects one screen to the online action library. Each web request goes through call(), and its
 * answer is unwrapped into a single ActionsDataListener callback on the main thread. Requests that
 * need an account check needsLogin first and show the login dialog instead. The same listener is
 * registered with the shared ActionRepository in the constructor and in start, and removed in
 * release, so it hears downloads only in between. Page requests are kept as Futures so cancelTasks
 * can abort them, and buildActionItems merges a page with the running downloads and the history
 * into adapter rows.
 */
package com.alderen.alpha1s.ui.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.core.loader.HeadImageLoader;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.TimeFormatter;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.data.model.CommentInfo;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The online action library for a screen: pages of actions from the web service, an action's
 * detail, comments, praise, collection and share address, the download history, downloads of
 * action files (through {@link ActionRepository}) and thumbnails. Where the service wants a
 * signed-in user, the screen hears showLoginDialog.
 */
public class ActionsPresenter2 extends BasePresenter {

    /**
     * Each constant's name() is sent to the service as the list type, so renaming a constant
     * changes the request.
     */
    public enum ActionLibType {
        Base_type, Dance_type, Story_type, Top_type, Spring_Type, All_type
    }

    /** The Square's six categories, in the order of its tiles. */
    public enum SquareType {
        Show, Dance, Sport, Story, Science, Rhymes
    }

    /** How the detail page was opened: from a list, or from a shared message. */
    public enum PresenterType {
        nomal_type, message_type
    }

    /**
     * Sent as the page size of every list request, with the page number counting from 1.
     */
    private static final int PAGE_SIZE = 6;
    /** Whether the promo scheme was asked for since the app started. */
    public static boolean hasGetScheme;

    private final ActionsDataListener listener;
    private final ActionRepository repository;
    /**
     * Every page request is added here and stays until cancelTasks, which is the only place that
     * empties the list.
     */
    private final List<Future<?>> tasks = new ArrayList<>();

    public ActionsPresenter2(ActionsDataListener listener, Context context) {
        super(context);
        this.listener = listener;
        repository = ActionRepository.getInstance(context);
        // Registering here means a new presenter hears downloads without calling start first.
        repository.addListener(listener);
    }

    /** The screen hears downloads (again, after release). */
    public void start() {
        repository.addListener(listener);
    }

    /** The Square's list: the most viewed actions, onActionsLoaded. */
    public Future<?> fetchOnlineActions() {
        // The Future is also kept in tasks, so cancelTasks cancels it.
        return requestActions(ActionLibType.Top_type, 1);
    }

    /** Cancels the page requests that are still on their way. */
    public void cancelTasks() {
        for (Future<?> task : tasks) {
            // Passing true interrupts a request that is already running, not only one still
            // queued.
            task.cancel(true);
        }
        tasks.clear();
    }

    /** The id of the last promo scheme shown, or "". */
    public String getSchemeId() {
        return prefs().getString("scheme_id", "");
    }

    public void saveSchemeId(String id) {
        // Saving an id also stores scheme_flag as "1" in the same edit.
        prefs().edit().putString("scheme_id", id).putString("scheme_flag", "1").apply();
    }

    private SharedPreferences prefs() {
        // Re-fetched on each use; the "square" file is separate from the user-centre preferences.
        return context.getSharedPreferences("square", Context.MODE_PRIVATE);
    }

    /**
     * The rows for these actions: each one's name, type, duration, description, views, and its
     * download state from the running downloads and the history; no rows for none.
     */
    public List<Map<String, Object>> buildActionItems(List<ActionInfo> actions, List<ActionRecordInfo> history) {
        List<Map<String, Object>> items = new ArrayList<>();
        // logos and types share indexes: 0 is basic, 1 is dance, 2 is story.
        int[] logos = {R.drawable.actionlib_item_basic_icon, R.drawable.actionlib_item_dance_icon, R.drawable.actionlib_item_story_icon};
        String[] types = {text("ui_action_type_basic"), text("ui_action_type_dance"), text("ui_action_type_story")};
        for (ActionInfo action : actions == null ? new ArrayList<ActionInfo>() : actions) {
            // actionType 1 to 3 maps to index 0 to 2. Any other value, e.g. 0 or 5, falls back to
            // index 1, the dance logo and label.
            int type = action.actionType >= 1 && action.actionType <= 3 ? action.actionType - 1 : 1;
            Map<String, Object> item = new HashMap<>();
            item.put("map_val_action", action);
            item.put("map_val_action_logo_res", R.drawable.sec_action_logo);
            item.put("map_val_action_resource_type", 0);
            item.put("map_val_action_name", action.actionName);
            item.put("map_val_action_type_logo_res", logos[type]);
            item.put("map_val_action_type_logo_res_des", types[type]);
            // actionTime is cast to int and multiplied by 1000 before formatting, e.g. 75 becomes
            // 75000.
            item.put("map_val_action_time", TimeFormatter.formatTime((int) action.actionTime * 1000));
            item.put("map_val_action_disc", action.actionDesciber == null || action.actionDesciber.isEmpty() ? text("ui_action_no_description") : action.actionDesciber);
            item.put("map_val_action_browse_time", action.actionBrowseTime);
            // Every row starts at zero progress, even one already downloading.
            item.put("map_val_action_download_progress", 0.0);
            ActionController.DownloadState state = ActionController.DownloadState.not_download;
            // A running download wins over the history, so an action both downloading and recorded
            // shows downing.
            if (repository.isDownloading(action.actionId)) {
                state = ActionController.DownloadState.downing;
            } else {
                for (ActionRecordInfo record : history == null ? new ArrayList<ActionRecordInfo>() : history) {
                    // Any history record with the same id marks the action finished; continuing
                    // past the first match changes nothing.
                    if (record.action.actionId == action.actionId) {
                        state = ActionController.DownloadState.download_finish;
                    }
                }
            }
            item.put("map_val_action_download_state", state);
            items.add(item);
        }
        return items;
    }

    /** The download history: onReadHistoryFinish. */
    public void readHistory() {
        // The history is read on the calling thread; only the callback is posted to the main
        // thread.
        final List<ActionRecordInfo> records = repository.getHistory();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReadHistoryFinish(records);
            }
        });
    }

    /** One page (from 1) of the actions of this type: onActionsLoaded. The Future cancels it. */
    public Future<?> requestActions(ActionLibType type, int page) {
        // The parameters are the type's enum name, the page number and PAGE_SIZE, in that order.
        Future<?> task = call(ApiPath.action_list, new String[]{type.name(), String.valueOf(page), String.valueOf(PAGE_SIZE)},
                new TypeToken<List<ActionInfo>>() {
                }.getType(), new Answer<List<ActionInfo>>() {
                    @Override
                    public void on(BaseResponseModel<List<ActionInfo>> answer) {
                        boolean valid = answer != null && answer.status;
                        // msg is passed unresolved, and actions is null whenever result is false.
                        listener.onActionsLoaded(valid, answer == null ? "ui_common_network_error" : answer.info, valid ? answer.models : null);
                    }
                });
        tasks.add(task);
        return task;
    }

    /** The action's full detail, as the signed-in user sees it: onJsonResult. */
    public void loadActionDetail(ActionInfo info) {
        call(ApiPath.action_detail, new String[]{String.valueOf(info.actionId)}, JsonObject.class, new Answer<JsonObject>() {
            @Override
            public void on(BaseResponseModel<JsonObject> answer) {
                if (answer != null && answer.status) {
                    try {
                        // Gson's tree is turned into an org.json object through its string form. A
                        // failed answer makes no callback at all.
                        listener.onJsonResult(new JSONObject(answer.models.toString()));
                    } catch (JSONException e) {
                        // The exception's message goes to onErrorMessage, whose default does
                        // nothing.
                        listener.onErrorMessage(e.getMessage());
                    }
                }
            }
        });
    }

    /** The action's comments, newest first: onCommentsLoaded, with none when they cannot be had. */
    public void loadComments(String actionId) {
        call(ApiPath.comments, new String[]{actionId}, new TypeToken<List<CommentInfo>>() {
        }.getType(), new Answer<List<CommentInfo>>() {
            @Override
            public void on(BaseResponseModel<List<CommentInfo>> answer) {
                // A failed or missing answer gives an empty list so the screen can clear its
                // comments.
                listener.onCommentsLoaded(answer != null && answer.status ? answer.models : new ArrayList<CommentInfo>());
            }
        });
    }

    public void sendComment(long actionId, String content) {
        call(ApiPath.comment_add, new String[]{String.valueOf(actionId), content}, Object.class, new Answer<Object>() {
            @Override
            public void on(BaseResponseModel<Object> answer) {
                // Login is checked first, so a refusal for want of an account never reaches
                // onCommentSent.
                if (needsLogin(answer)) {
                    listener.showLoginDialog();
                } else {
                    listener.onCommentSent(answer != null && answer.status);
                }
            }
        });
    }

    /** Praises the action once: onPraiseChanged(true), or false when it was praised before. */
    public void praiseAction(long actionId) {
        call(ApiPath.praise, new String[]{String.valueOf(actionId)}, Object.class, new Answer<Object>() {
            @Override
            public void on(BaseResponseModel<Object> answer) {
                if (needsLogin(answer)) {
                    listener.showLoginDialog();
                } else {
                    // A missing answer also gives false.
                    listener.onPraiseChanged(answer != null && answer.status);
                }
            }
        });
    }

    public void addCollocation(final ActionInfo info) {
        call(ApiPath.collect_add, new String[]{String.valueOf(info.actionId)}, Object.class, new Answer<Object>() {
            @Override
            public void on(BaseResponseModel<Object> answer) {
                if (needsLogin(answer)) {
                    listener.showLoginDialog();
                } else {
                    // The message is the service's info resolved by text(), which returns the name
                    // itself when no such resource exists. It is empty when no answer came.
                    listener.onCollocateFinish(info.actionId, answer != null && answer.status, answer == null ? "" : text(answer.info));
                }
            }
        });
    }

    /** Removes the action from the collection; open collection screens reload. */
    public void removeCollocation(ActionInfo info) {
        call(ApiPath.collect_remove, new String[]{String.valueOf(info.actionId)}, Object.class, new Answer<Object>() {
            @Override
            public void on(BaseResponseModel<Object> answer) {
                if (needsLogin(answer)) {
                    listener.showLoginDialog();
                    // Returns here, so a login refusal neither reports a result nor triggers the
                    // reload.
                    return;
                }
                boolean removed = answer != null && answer.status;
                listener.onCollocateRmoveFinish(removed);
                if (removed) {
                    CollocatePresenter.collectionChanged(context);
                }
            }
        });
    }

    /** The address the action is shared under, less its id: onShareAddressReady, "" when there is none. */
    public void requestShareAddress(ActionInfo info) {
        call(ApiPath.share, new String[]{String.valueOf(info.actionId)}, String.class, new Answer<String>() {
            @Override
            public void on(BaseResponseModel<String> answer) {
                // A failed request gives "" rather than null, so the screen can test for empty.
                listener.onShareAddressReady(answer != null && answer.status ? answer.models : "");
            }
        });
    }

    public boolean isWifiConnected() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only for an active network that is connected and of Wi-Fi type; no active network
        // gives false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isDownloading(ActionInfo info) {
        // Keyed by actionId, so two ActionInfo objects with the same id count as the same
        // download.
        return repository.isDownloading(info.actionId);
    }

    /** Starts downloading the action; showLoginDialog when the service wants a signed-in user. */
    public boolean startDownload(ActionInfo info) {
        // The token is null for a guest; the runnable shows the login dialog when the repository
        // runs it.
        return repository.download(info, token(), new Runnable() {
            @Override
            public void run() {
                listener.showLoginDialog();
            }
        });
    }

    /** Loads each picture at the size given in dp (when known): onBitmapLoaded for each that arrives. */
    public void requestBitmaps(List<Long> ids, List<String> urls, float heightDp, float widthDp, int limit) {
        HeadImageLoader.getInstance().loadImages(ids, urls, new HeadImageLoader.ImageListener() {
            @Override
            public void onNoteDataChaged(Bitmap bitmap, long id) {
                listener.onBitmapLoaded(bitmap, id);
            }
        }, widthDp > 0 ? DensityUtils.dip2px(context, widthDp) : 0, heightDp > 0 ? DensityUtils.dip2px(context, heightDp) : 0, limit);
    }

    /** The screen no longer hears downloads. */
    public void release() {
        // This does not cancel page requests; cancelTasks does that.
        repository.removeListener(listener);
    }
}
