/*
 * Everything the collection screen hears: download events as an ActionRepository.DownloadListener,
 * cover bitmaps as a HeadImageLoader.ImageListener, and the presenter's own results. One object
 * therefore serves as repository listener, image listener and view, which is how
 * CollocatePresenter registers it in each place.
 */
package com.alderen.alpha1s.ui.presenter;

import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.core.loader.HeadImageLoader;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.net.http.download.DownloadEvents.DownloadResult;

import java.util.List;

/**
 * The collection screen, as {@link CollocatePresenter} reports to it on the main thread.
 */
public interface CollocateView extends ActionRepository.DownloadListener, HeadImageLoader.ImageListener {

    void onGetFileLenth(ActionInfo info, double length);

    void onStopDownloadFile(ActionInfo info, DownloadResult result);

    /**
     * Gets the list exactly as ActionRepository.getHistory returned it, delivered after init has
     * returned.
     */
    void onReadHistoryFinish(List<ActionRecordInfo> records);

    /** @param message the text to show when it failed */
    void onReadCollocationRecordFinish(boolean success, String message, List<ActionColloInfo> list);

    void onCollocateFinish(long actionId, boolean success, String message);

    void onChangeFinish(ActionInfo info);

    /** The collection needs a signed-in user. */
    void closePage();

    /** An action left the collection. */
    void onCollocateRmoveFinish(boolean success);
}
