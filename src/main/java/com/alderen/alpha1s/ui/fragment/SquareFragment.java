/*
 * Runs the online action library screen: it hosts a child fragment that lists actions inside a
 * pull-to-refresh layout, and a button whose icon tracks the robot's connection and battery. Each
 * resume shows the loading dialog, starts ActionsPresenter2 and reads the download history. When
 * the history arrives, the records go to the child fragment, and then either the static actionList
 * cache is shown or fresh online actions are fetched. A separate ActionsPresenter reports robot
 * state through the RobotStateListener callbacks. Most listener callbacks are empty; only the
 * robot state, download, history and action-list callbacks do any work.
 */
package com.alderen.alpha1s.ui.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.net.http.download.DownloadEvents;
import com.alderen.alpha1s.business.PlayConstants;
import com.alderen.alpha1s.data.model.ActionColloInfo;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model.ActionOnlineInfo;
import com.alderen.alpha1s.data.model.ActionRecordInfo;
import com.alderen.alpha1s.data.model.BannerInfo;
import com.alderen.alpha1s.data.model.CommentInfo;
import com.alderen.alpha1s.library.ptr.PtrClassicFrameLayout;
import com.alderen.alpha1s.library.ptr.PtrDefaultHandler;
import com.alderen.alpha1s.library.ptr.PtrFrameLayout;
import com.alderen.alpha1s.library.ptr.PtrHandler;
import com.alderen.alpha1s.ui.MainHome;
import com.alderen.alpha1s.ui.NoRobotActivity;
import com.alderen.alpha1s.ui.RobotConnectedActivity;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.ActionsDataListener;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter;
import com.alderen.alpha1s.ui.presenter.ActionsPresenter2;
import com.alderen.alpha1s.ui.presenter.RobotStateListener;
import com.alderen.alpha1s.ui.custom.MyScrollView;
import com.alderen.alpha1s.utils.DebugLog.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SquareFragment extends BaseFragment implements ActionLoadCallback,ActionsDataListener,
        RobotStateListener {
    private View rootView;
    private MainHome mainActivity;
    private ActionsPresenter2 actionsPresenter;
    private PtrClassicFrameLayout refreshLayout;
    private MyScrollView scrollView;
    private ActionsLibMainFragment2 actionsLibFragment;

    /**
     * Static, so it is shared by every instance and outlives this fragment. It caches the last
     * successful, non-empty online result, and onReadHistoryFinish shows it instead of fetching
     * again.
     */
    public static List<ActionInfo> actionList = new ArrayList<ActionInfo>();
    private LoadingDialog loadingDialog;
    private ViewStub loadFailView = null;
    private ImageButton robotStateButton;

    private ActionsPresenter robotStatePresenter = null;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainHome, or this cast throws ClassCastException. mainActivity is
        // later used to build both presenters and to look up toast strings.
        mainActivity = (MainHome) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_actions_lib_main, container, false);
        // Order matters: initViews hands actionsPresenter to the child fragment, so the presenters
        // must exist first. initListeners uses robotStateButton, which initViews assigns.
        initPresenters();
        initViews();
        initListeners();
    
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("SquareFragment", "--->SquareFragment onResume!");

        // The listener is added and the presenter started on every resume, which pairs with the
        // stop() call in onStop.
        if (robotStatePresenter != null) {
            robotStatePresenter.addListener(this);
            robotStatePresenter.start();
        }

        // Sets the icon from the current connection state at once. A later updateBattery or
        // noteDiscoonected call may replace it.
        if (isRobotConnected()) {
            robotStateButton.setBackgroundResource(R.drawable.robot_connect_ft);
        } else {
            robotStateButton.setBackgroundResource(R.drawable.robot_disconnect_ft);
        }

        // Starts the load chain: readHistory leads to onReadHistoryFinish, which may call
        // fetchOnlineActions, which leads to onActionsLoaded, and that hides this dialog. start()
        // is called again here because onStop released the presenter.
        showLoading();
        actionsPresenter.start();
        actionsPresenter.readHistory();
    }

    private void initPresenters() {
        // Constructed with this fragment as its data listener.
        actionsPresenter = new ActionsPresenter2(this, mainActivity);
        actionsPresenter.start();
        // init() prepares the robot state presenter here, but this fragment is only added as its
        // listener in onResume.
        robotStatePresenter = new ActionsPresenter(mainActivity);
        robotStatePresenter.init();
    }

    public void showLoading() {
        // The null check covers calls made after onDestroy has cleared the dialog, and the
        // isShowing check avoids showing it twice.
        if(loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();

        // Releases the action presenter whenever the fragment stops; onResume starts it again.
        if (actionsPresenter != null) {
            actionsPresenter.release();
        }

        if (robotStatePresenter != null) {
            robotStatePresenter.stop();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is cancelled before the field is cleared, so later showLoading and
        // hideLoading calls do nothing.
        if(loadingDialog != null){
            if(loadingDialog.isShowing()){
                loadingDialog.cancel();
            }

            loadingDialog = null;
        }

        // The presenters are dereferenced without null checks, so this assumes onCreateView has
        // already created them.
        actionsPresenter.cancelTasks();
        actionsPresenter.release();
        robotStatePresenter.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        // This fragment is passed as the ActionLoadCallback, so a timeout reports to
        // onLoadingTimeout, which does nothing here.
        loadingDialog = LoadingDialog.create(getActivity(), this);
        loadingDialog.setTimeout(true, 6);

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pull_to_refresh);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Close the refresh header after 5 seconds at the latest
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                    }
                }, 5000);
                // The flag must be set before refreshActions: onReadHistoryFinish reads it to skip
                // the cache and fetch from the network.
                refreshing = true;
                refreshActions();
            }

        });

        // The child fragment goes into R.id.lay_page inside this layout through this fragment's
        // own manager, so it goes when this fragment does. It shares the same actionsPresenter.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        actionsLibFragment = new ActionsLibMainFragment2(actionsPresenter);
        transaction.add(R.id.lay_page, actionsLibFragment);
        transaction.commit();
        // Stays hidden until onReadHistoryFinish or onActionsLoaded first puts a list into the
        // child fragment.
        refreshLayout.setVisibility(View.GONE);
        loadFailView = (ViewStub) rootView.findViewById(R.id.online_actions_load_fail);
        // The failure stub is kept hidden and is never inflated in this class.
        loadFailView.setVisibility(View.GONE);

        robotStateButton = (ImageButton) rootView.findViewById(R.id.imgbtn_robot_state);
        // The host activity shows its own tab row.
        rootView.findViewById(R.id.lay_tabs).setVisibility(View.GONE);
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollView);
    }

    @Override
    protected void initListeners() {
        robotStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRobotConnected()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RobotConnectedActivity.class);
                    startActivity(intent);
                } else {
                    NoRobotActivity.launch(getActivity());
                }
            }
        });
    }

    private void refreshActions() {
        if (actionsPresenter != null) {
            actionsPresenter.readHistory();
        }
    }

    public void stopRefresh() {
        if (refreshLayout != null) {
            // Posted to the layout's queue, so refreshComplete runs on the UI thread even when a
            // presenter callback triggers it.
            refreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.refreshComplete();
                }
            });
        }
    }

    public void hideLoading() {
        // Cancels only a visible dialog, so calling this repeatedly, or before showLoading, has no
        // effect.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void onLoadingTimeout() {

    }

    @Override
    public void noteCharging() {
    }

    @Override
    public void updateBattery(int battery) {
        // For example, a battery of 9 shows the low-battery icon, and 10 or more shows the
        // connected icon.
        if (battery < 10) {
            robotStateButton.setBackgroundResource(R.drawable.robot_lowbattery_ft);
        } else {
            robotStateButton.setBackgroundResource(R.drawable.robot_connect_ft);
        }
    }

    @Override
    public void noteDiscoonected() {
        robotStateButton.setBackgroundResource(R.drawable.robot_disconnect_ft);
    }

    @Override
    public void noteLightOn() {
    }

    @Override
    public void noteLightOff() {
    }

    @Override
    public void onDownLoadFileFinish(ActionInfo action, DownloadEvents.DownloadResult result) {
        // The child fragment owns the list, so download results and progress are forwarded to it
        // unchanged.
        actionsLibFragment.onDownloadStateChanged(action, result);
    }

    @Override
    public void onStopDownloadFile(ActionInfo action, DownloadEvents.DownloadResult result) {

    }

    @Override
    public void onCommentsLoaded(List<CommentInfo> comments) {
    }

    @Override
    public void onReportProgress(ActionInfo action, double progress) {
        actionsLibFragment.onDownloadProgress(action, progress);
    }

    @Override
    public void onReadHistoryFinish(List<ActionRecordInfo> recordInfoList) {

        // The records are passed on every history read, before either branch below shows or
        // fetches the actions.
        actionsLibFragment.setRecordInfos(recordInfoList);
        // Show the cached online actions unless a pull-to-refresh asked for fresh ones
        if (!actionList.isEmpty()&&!refreshing){
            try {
                // On the cached path, the dialog is hidden and the list shown here, because
                // onActionsLoaded never runs for it.
                hideLoading();
                refreshLayout.setVisibility(View.VISIBLE);
                actionsLibFragment.updateActions(actionList);
                stopRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // This branch is taken when the cache is empty, as on the first load, or during a
            // pull-to-refresh.
            actionsPresenter.fetchOnlineActions();
        }

    }

    // True while a pull-to-refresh reload is in progress
    boolean refreshing = false;
    @Override
    public void onActionsLoaded(boolean reqResult, String reason, List<ActionInfo> onlineActions) {
        // The dialog is hidden and the flag cleared whether the request succeeded or not, so the
        // next resume can use the cache again.
        hideLoading();
        refreshing = false;
        try {
            // The received list is shown first; on failure it is then replaced below with null.
            actionsLibFragment.updateActions(onlineActions);
            stopRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshLayout.setVisibility(View.VISIBLE);
        if (!reqResult) {
            actionsLibFragment.updateActions(null);
            // On failure, reason is used as a string resource name and resolved through the host
            // activity.
            Toast.makeText(getActivity(), mainActivity.getStringByName(reason), Toast.LENGTH_SHORT).show();
        } else {
            // An empty success does not replace the cache. For example, if 12 actions were cached
            // and a refresh returns 0, the child fragment now shows none, but the next resume
            // shows the 12 again.
            if (onlineActions.size() > 0) {
                actionList.clear();
                actionList.addAll(onlineActions);
            }
        }
    }

    /**
     * This screen ignores playback notifications; the empty bodies only satisfy the listener
     * interfaces.
     */
    @Override
    public void notePlayStart(List<String> actionNames, ActionInfo actionInfo, PlayConstants.PlaybackState state) {

    }

    @Override
    public void notePlayPause(List<String> actionNames, PlayConstants.PlaybackState state) {

    }

    @Override
    public void notePlayContinue(List<String> actionNames, PlayConstants.PlaybackState state) {

    }

    @Override
    public void notePlayFinish(List<String> actionNames, PlayConstants.PlaybackState state, String actionName) {

    }

    @Override
    public void notePlayChargingError() {

    }

    @Override
    public void notePlayCycleNext(String actionName) {

    }

    /**
     * Collocation, note, volume and head-image results are ignored here as well.
     */
    @Override
    public void onReadCollocationRecordFinish(boolean reqResult, String reason, List<ActionColloInfo> colloInfoList) {

    }

    @Override
    public void onNoteDataChaged(Bitmap bitmap, long id) {

    }

    @Override
    public void onNoteVol(int vol) {

    }

    @Override
    public void onNoteVolState(boolean isMute) {

    }

    @Override
    public void onCollocateFinish(long id, boolean result, String desc) {

    }

    @Override
    public void onCollocateRmoveFinish(boolean result) {

    }

    @Override
    public void onGetFileLenth(ActionInfo action, double length) {

    }


    @Override
    public void onReadHeadImgFinish(boolean result, Bitmap imgBitMap) {

    }

    @Override
    public void onChangeFinish(ActionInfo action) {

    }


    /**
     * Online actions reach this screen only through onActionsLoaded, so this separate list
     * callback is left empty.
     */
    @Override
    public void onOnlineActionsLoaded(boolean state, List<ActionOnlineInfo> list) {

    }

    @Override
    public void onPraiseChanged(boolean upResult) {

    }

    @Override
    public void onCancelPraiseFinish(boolean upResult) {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onStringResult(String markResult) {

    }

    @Override
    public void onIntegerResult(Integer downloaded) {

    }

    /**
     * Results for the user's own actions, search results and banners are left empty here.
     */
    @Override
    public void onMyActionsLoaded(boolean state, String message, List<ActionInfo> actionInfoList) {

    }

    @Override
    public void onBitmapLoaded(Bitmap imgBitMap, long actionId) {

    }

    @Override
    public void onJsonResult(JSONObject root) {

    }

    @Override
    public void onSearchResultLoaded(boolean reqResult, String reason, List<ActionInfo> searchResult) {

    }

    @Override
    public void onBannersLoaded(boolean state, String msg, List<BannerInfo> list) {

    }
}
