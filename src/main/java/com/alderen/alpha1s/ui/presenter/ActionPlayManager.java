/*
 * Keeps one instance per application context, together with a set of listeners. Local reads load
 * their data first, then post a Runnable that hands it to a copy of the listeners; the collection
 * arrives through call's answer. Created actions come from LocalStore, download history from
 * ActionRepository and the collection from the collect_list web call. Binding an activity stops
 * delivery while that activity is finishing.
 */
package com.alderen.alpha1s.ui.presenter;

import android.app.Activity;
import android.content.Context;

import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.data.storage.LocalStore;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The user's own actions for the Mine page: those created, those downloaded and those collected,
 * told to every listener.
 */
public class ActionPlayManager extends BasePresenter {

    private static ActionPlayManager instance;
    /**
     * A set, so adding a listener twice has no effect; delivery follows the order in which
     * listeners were added.
     */
    private final Set<ActionPlayListener> listeners = new LinkedHashSet<>();
    private Activity activity;

    private ActionPlayManager(Context context) {
        super(context.getApplicationContext());
    }

    public static synchronized ActionPlayManager getInstance(Context context) {
        // A different application context replaces the instance, dropping its listeners and bound
        // activity.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ActionPlayManager(context);
        }
        return instance;
    }

    public void addListener(ActionPlayListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActionPlayListener listener) {
        listeners.remove(listener);
    }

    /** The screen that shows the answers; none go to it once it is finishing. */
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    private List<ActionPlayListener> listening() {
        // A copy is handed out so a listener may add or remove listeners during delivery. With no
        // bound activity, every listener hears.
        return activity != null && activity.isFinishing() ? new ArrayList<ActionPlayListener>() : new ArrayList<>(listeners);
    }

    public void readNewActions() {
        final List<NewActionInfo> actions = LocalStore.readList(context, LocalStore.NEW_ACTIONS, NewActionInfo.class);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActionPlayListener listener : listening()) {
                    listener.onReadNewActionsFinish(actions);
                }
            }
        });
    }

    public void readDownloadHistory() {
        // Unlike ActionController.readDownloadHistory, this takes the history from
        // ActionRepository rather than LocalStore, and reports it through onReadHistoryFinish.
        final List<ActionRecordInfo> history = ActionRepository.getInstance(context).getHistory();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ActionPlayListener listener : listening()) {
                    listener.onReadHistoryFinish(history);
                }
            }
        });
    }

    /** The signed-in user's collection from the web service. */
    public void readCollocationRecords() {
        call(ApiPath.collect_list, new String[0], new TypeToken<List<ActionColloInfo>>() {
        }.getType(), new Answer<List<ActionColloInfo>>() {
            @Override
            public void on(BaseResponseModel<List<ActionColloInfo>> answer) {
                // A null answer counts as a network error, and a failed one shows its info.
                // Failure also delivers an empty list instead of models.
                boolean ok = answer != null && answer.status;
                for (ActionPlayListener listener : listening()) {
                    listener.onReadCollocationRecordFinish(ok, ok ? "" : text(answer == null ? "ui_common_network_error" : answer.info),
                            ok ? answer.models : new ArrayList<ActionColloInfo>());
                }
            }
        });
    }
}
