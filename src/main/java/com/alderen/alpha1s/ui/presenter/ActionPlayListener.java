/*
 * Callbacks a screen implements to hear the results of ActionController and ActionPlayManager, on
 * top of the download events from ActionRepository.DownloadListener. Both deliver them through
 * their handlers.
 */
package com.alderen.alpha1s.ui.presenter;

import android.graphics.Bitmap;

import com.alderen.alpha1s.business.ActionRepository;
import com.alderen.alpha1s.business.PlayConstants.PlaybackState;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.NewActionInfo;
import com.alderen.alpha1s.data.storage.DataResult;
import com.alderen.alpha1s.net.http.download.DownloadEvents.DownloadResult;

import java.util.List;
import java.util.Map;

/**
 * What {@link ActionController} reports to its screen, on the main thread: the robot's play
 * events and answers, the phone's local action records, and the downloads of action files.
 */
public interface ActionPlayListener extends ActionRepository.DownloadListener {

    /**
     * names is the whole cycle in cycle mode, otherwise one robot name; info is the action that
     * started.
     */
    void notePlayStart(List<String> names, ActionInfo info, PlaybackState state);

    void notePlayPause(List<String> names, PlaybackState state);

    void notePlayContinue(List<String> names, PlaybackState state);

    /**
     * state is the play mode from before the reset; actionName is the shown name of the finished
     * action.
     */
    void notePlayFinish(List<String> names, PlaybackState state, String actionName);

    void notePlayChargingError();

    /**
     * Sent before notePlayStart each time a cycle moves to its next item.
     */
    void notePlayCycleNext(String actionName);

    void onPlaying();

    void onPausePlay();

    void onFinishPlay();

    void onFrameDo(int frame);

    void onGetFileLenth(long id, double length);

    void onGetFileLenth(ActionInfo info, double length);

    void onStopDownloadFile(long id, DownloadResult result);

    void onStopDownloadFile(ActionInfo info, DownloadResult result);

    void onReportProgress(long id, double progress);

    void onDownLoadFileFinish(long id, DownloadResult result);

    void onReadHistoryFinish(List<ActionRecordInfo> records);

    /**
     * id is the LocalStore key the records were read from.
     */
    void onReadMyDownLoadHistory(String id, List<ActionRecordInfo> records);

    void onChangeFinish(ActionInfo info);

    void onNoteNoUser();

    void onReadActionsFinish(List<String> names);

    void onNoteVol(int volume);

    /**
     * True when the robot is not muted.
     */
    void onNoteVolState(boolean isSounds);

    /**
     * Means only that the robot took the file; progress and the outcome follow.
     */
    void onSendFileStart();

    void onSendFileBusy();

    void onSendFileError();

    void onSendFileFinish(int result);

    void onSendFileCancel();

    void onSendFileUpdateProgress(String progress);

    void noteLightOn();

    void noteLightOff();

    /**
     * message is "" on success, otherwise text for the screen.
     */
    void noteChangeFinish(boolean success, String message);

    /**
     * The robot gave no action list.
     */
    void noteTFPulled();

    void syncServerDataEnd(List<Map<String, Object>> list);

    void noteDeleteActionStart(int action);

    void noteDeleteActionFinish(boolean success, String message);

    void onReadNewActionsFinish(List<NewActionInfo> actions);

    void onChangeNewActionsFinish();

    /**
     * Sent only for pictures that could be decoded; id matches the created action.
     */
    void onReadImageFinish(Bitmap bitmap, long id);

    void onWriteDataFinish(long id, DataResult result);

    void onReadCacheSize(int size);

    void onClaerCache();

    void onReadFileStrFinish(String data, String path, boolean success, long id);

    void onWriteFileStrFinish(String data, boolean success, long id);

    void onReadCollocationRecordFinish(boolean success, String message, List<ActionColloInfo> list);

    void onCollocateFinish(long id, boolean success, String message);

    void onCollocateRmoveFinish(boolean success);

    void onNoteDataChaged(Bitmap bitmap, long id);
}
