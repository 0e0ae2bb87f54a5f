/*
 * Declares the callbacks a screen implements to receive online-library results. It extends the
 * download listener of ActionRepository and the image listener of HeadImageLoader, so one object
 * hears all three sources. Methods with empty default bodies are optional, so a screen overrides
 * only those it uses; the others must be implemented. ActionsPresenter2 calls them after each
 * request, passing results already unwrapped from the service's answer.
 */
package com.alderen.alpha1s.ui.presenter;

import android.graphics.Bitmap;

import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.business.PlayConstants.PlaybackState;
import com.alderen.alpha1s.core.loader.HeadImageLoader;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionOnlineInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BannerInfo;
import com.alderen.alpha1s.data.model.CommentInfo;
import com.alderen.alpha1s.net.http.download.DownloadEvents.DownloadResult;

import org.json.JSONObject;

import java.util.List;

/**
 * What {@link ActionsPresenter2} reports to an online-library screen, on the main thread: the web
 * service's answers (a message is a string resource name), the download history, downloads and
 * pictures.
 */
public interface ActionsDataListener extends ActionRepository.DownloadListener, HeadImageLoader.ImageListener {

    /**
     * result is true only when an answer arrived with a true status. actions is then the page,
     * otherwise null, and msg is the unresolved resource name, e.g. "ui_common_network_error" when
     * no answer came.
     */
    void onActionsLoaded(boolean result, String msg, List<ActionInfo> actions);

    /**
     * Gets an empty list, never null, when the comments request fails.
     */
    void onCommentsLoaded(List<CommentInfo> comments);

    void onOnlineActionsLoaded(boolean result, List<ActionOnlineInfo> actions);

    default void onMyActionsLoaded(boolean result, String msg, List<ActionInfo> actions) {
    }

    void onBannersLoaded(boolean result, String msg, List<BannerInfo> banners);

    default void onRecommendedLoaded(boolean result, String msg, List<ActionInfo> actions) {
    }

    default void onFavoriteChanged(boolean result) {
    }

    void onPraiseChanged(boolean result);

    /** The service wants a signed-in user. */
    default void showLoginDialog() {
    }

    default void closeView() {
    }

    default void onIntegerResult(Integer result) {
    }

    /**
     * Receives the action detail converted from Gson's tree to an org.json object; a failed
     * request makes no call.
     */
    void onJsonResult(JSONObject json);

    /**
     * actionId is the id given with the picture's URL, so a list can match the bitmap to its row.
     */
    void onBitmapLoaded(Bitmap bitmap, long actionId);

    default void onErrorMessage(String error) {
    }

    default void onCommentSent(boolean result) {
    }

    default void onShareAddressReady(String url) {
    }

    default void onLoadComplete() {
    }

    default void onSearchResultLoaded(boolean result, String msg, List<ActionInfo> actions) {
    }

    default void onConnectionChanged(boolean connected) {
    }

    default void onCancelPraiseFinish(boolean result) {
    }

    default void onRequestFinish() {
    }

    default void onStringResult(String result) {
    }

    default void onReadTypeFinish(String typeId) {
    }

    void onReadHistoryFinish(List<ActionRecordInfo> records);

    void onGetFileLenth(ActionInfo info, double length);

    void onStopDownloadFile(ActionInfo info, DownloadResult result);

    void onChangeFinish(ActionInfo info);

    /**
     * message is the service's info resolved through text(), or empty when no answer came.
     */
    void onCollocateFinish(long id, boolean result, String message);

    void onCollocateRmoveFinish(boolean result);

    void onReadCollocationRecordFinish(boolean result, String message, List<ActionColloInfo> list);

    void notePlayStart(List<String> names, ActionInfo info, PlaybackState state);

    void notePlayPause(List<String> names, PlaybackState state);

    void notePlayContinue(List<String> names, PlaybackState state);

    void notePlayFinish(List<String> names, PlaybackState state, String actionName);

    void notePlayChargingError();

    void notePlayCycleNext(String actionName);
}
