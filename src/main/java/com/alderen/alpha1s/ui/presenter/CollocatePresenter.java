/*
 * Serves the collection screen. init registers the view with ActionRepository for download events,
 * adds this presenter to a static set of open presenters, then posts the history.
 * readCollocationRecords asks the web service, and loadCovers hands the view to HeadImageLoader as
 * its listener. The static set lets collectionChanged reach every live screen without keeping
 * presenters alive, because it is backed by a WeakHashMap. A presenter is reached by
 * collectionChanged only after init has run.
 */
package com.alderen.alpha1s.ui.presenter;

import android.app.Activity;
import android.content.Context;

import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.core.loader.HeadImageLoader;
import com.alderen.alpha1s.data.DensityUtils;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

/**
 * The signed-in user's collection from the web service, with covers, the download history and the
 * downloads that run.
 */
public class CollocatePresenter extends BasePresenter {

    /**
     * Weak keys: a presenter that nothing else refers to drops out at garbage collection, with no
     * explicit removal. The set is not synchronized.
     */
    private static final Set<CollocatePresenter> OPEN = Collections.newSetFromMap(new WeakHashMap<CollocatePresenter, Boolean>());
    private final CollocateView view;

    public CollocatePresenter(Context context, CollocateView view) {
        super(context);
        this.view = view;
    }

    /** The view hears downloads and collection changes, and gets the download history. */
    public void init() {
        ActionRepository repository = ActionRepository.getInstance(context);
        repository.addListener(view);
        OPEN.add(this);
        // The history is read now, on the calling thread, and only its delivery is posted, so the
        // view gets it after init returns.
        final List<ActionRecordInfo> history = repository.getHistory();
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.onReadHistoryFinish(history);
            }
        });
    }

    /** The collection: onReadCollocationRecordFinish, or closePage without a signed-in user. */
    public Future<?> readCollocationRecords() {
        return call(ApiPath.collect_list, new String[0], new TypeToken<List<ActionColloInfo>>() {
        }.getType(), new Answer<List<ActionColloInfo>>() {
            @Override
            public void on(BaseResponseModel<List<ActionColloInfo>> answer) {
                // When sign-in is needed, the page is closed rather than shown an empty list.
                if (needsLogin(answer)) {
                    view.closePage();
                } else if (answer != null && answer.status) {
                    view.onReadCollocationRecordFinish(true, "", answer.models);
                } else {
                    // A null answer shows the generic network-error text; otherwise the service's
                    // info goes through text. The failure case still hands over an empty list,
                    // never null.
                    view.onReadCollocationRecordFinish(false, text(answer == null ? "ui_common_network_error" : answer.info), new ArrayList<ActionColloInfo>());
                }
            }
        });
    }

    public boolean isDownloading(long actionId) {
        return ActionRepository.getInstance(context).isDownloading(actionId);
    }

    /** The covers at the size given in dp (when known): onNoteDataChaged for each. */
    public void loadCovers(List<Long> ids, List<String> urls, float heightDp, float widthDp) {
        // Each size is converted from dp to px only when it is positive; 0 is passed for an
        // unknown size. Width goes before height, as the loader takes them.
        HeadImageLoader.getInstance().loadImages(ids, urls, view, widthDp > 0 ? DensityUtils.dip2px(context, widthDp) : 0,
                heightDp > 0 ? DensityUtils.dip2px(context, heightDp) : 0, -1);
    }

    /** An action left the collection: every open collection screen of the app hears it. */
    static void collectionChanged(Context app) {
        // Iterates a copy, so entries that the weak map drops or gains during the loop cannot
        // break the iteration.
        for (CollocatePresenter presenter : new ArrayList<>(OPEN)) {
            // A presenter whose Activity is destroyed is skipped; a context that is not an
            // Activity is never treated as gone.
            boolean gone = presenter.context instanceof Activity && ((Activity) presenter.context).isDestroyed();
            // Only presenters that belong to the same application as app hear the change.
            if (!gone && presenter.context.getApplicationContext() == app.getApplicationContext()) {
                presenter.view.onCollocateRmoveFinish(true);
            }
        }
    }
}
