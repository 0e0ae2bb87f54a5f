/*
 * Shows the action name mapped to each remote-control key before the remote screen opens. onCreate
 * reads the remote type from the launching intent and creates a RemotePresenter. initViews then
 * asks the presenter to load the key mapping and shows a loading dialog. When the presenter calls
 * onRemoteInfoLoaded, each key label is filled and the dialog is dismissed. The start button
 * passes the same intent, extras included, on to _RemoteActivity and closes this page.
 */
package com.alderen.alpha1s.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.business.PlayConstants;
import com.alderen.alpha1s.data.model.ActionInfo;
import com.alderen.alpha1s.data.model._RemoteInfo;
import com.alderen.alpha1s.ui.dialog.ActionLoadCallback;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.NotePlayListener;
import com.alderen.alpha1s.ui.presenter.RemotePresenter;

import java.util.List;

//_RemoteActivity information introduce page
public class RemoteInfoActivity extends BaseActivity implements ActionLoadCallback, NotePlayListener {

    private TextView doUpText;
    private TextView doDownText;
    private TextView doLeftText;
    private TextView doRightText;
    private TextView doToLeftText;
    private TextView doToRightText;
    private TextView middleUpText;

    private TextView middleDownText;
    private TextView do1Text;
    private TextView do2Text;
    private TextView do3Text;
    private TextView do4Text;
    private TextView do5Text;
    private TextView do6Text;

    private Button startButton;
    private RelativeLayout mainLayout;
    /**
     * Set once in onCreate from the REMOTE_TYPE extra. It picks the background and is passed to
     * the presenter's loadRemoteInfo.
     */
    private RemotePresenter.RemoteType remoteType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_info);
        // This must run before initViews, which branches on remoteType and hands it to the loader.
        remoteType = (RemotePresenter.RemoteType) getIntent().getExtras().get("REMOTE_TYPE");
        // The activity fills both constructor arguments. The presenter has to exist before
        // initViews, because initViews calls loadRemoteInfo on it.
        presenter = new RemotePresenter(this,this);
        initViews();
        initListeners();
    }

    @Override
    protected void initViews() {
        mainLayout = findViewById(R.id.lay_main);
        // Only the footbool type changes the background; every other type keeps the layout's own
        // background.
        if (remoteType == RemotePresenter.RemoteType.footbool_type) {
            mainLayout.setBackgroundResource(R.drawable.back_remote_footbool);
        }else if (remoteType == RemotePresenter.RemoteType.combat_type) {
        }else if (remoteType == RemotePresenter.RemoteType.dancer_type) {
        }

        // 点击开始按钮
        startButton = findViewById(R.id.btn_start);
        // 向上斜按钮
        doUpText = findViewById(R.id.txt_do_up);
        // 向下斜按钮
        doDownText = findViewById(R.id.txt_do_down);
        // 向左斜按钮
        doLeftText = findViewById(R.id.txt_do_left);
        // 向右斜按钮
        doRightText = findViewById(R.id.txt_do_right);
        // 向左90度按钮
        doToLeftText = findViewById(R.id.txt_do_to_left);
        // 向右90度按钮
        doToRightText = findViewById(R.id.txt_do_to_right);
        // 暂停按钮
        middleUpText = findViewById(R.id.txt_do_middle_up);
        // 设置按钮
        middleDownText = findViewById(R.id.txt_do_middle_down);
        // 1号按钮
        do1Text = findViewById(R.id.txt_do_1);
        // 2号按钮
        do2Text = findViewById(R.id.txt_do_2);
        // 3号按钮
        do3Text = findViewById(R.id.txt_do_3);
        // 4号按钮
        do4Text = findViewById(R.id.txt_do_4);
        // 5号按钮
        do5Text = findViewById(R.id.txt_do_5);
        // 6号按钮
        do6Text = findViewById(R.id.txt_do_6);
        ((RemotePresenter) presenter).loadRemoteInfo(true,remoteType);
        // The dialog is built once and reused if initViews runs again. It stays up until
        // onRemoteInfoLoaded cancels it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this,this);
        }
        loadingDialog.show();

    }

    @Override
    protected void initListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing the received intent carries the REMOTE_TYPE extra on to _RemoteActivity.
                // Calling finish removes this page, so Back from the remote does not return here.
                Intent intent = getIntent();
                intent.setClass(RemoteInfoActivity.this, _RemoteActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRemoteInfoLoaded(_RemoteInfo remoteInfo, boolean isLoading) {
        // The labels are filled before the dialog is cancelled, so the page is complete as soon as
        // it becomes visible.
        showRemoteInfo(remoteInfo);

        // The null and isShowing checks mean cancel is called only while the dialog is actually on
        // screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }



    /**
     * For each key, an empty code leaves the label as the layout set it; otherwise the presenter
     * turns the code into a display name. For example, with do_up equal to "" doUpText is left
     * unchanged, while a non-empty do_1 sets do1Text to getActionName(do_1). The two middle keys
     * ignore remoteInfo and get fixed stop and settings strings.
     */
    private void showRemoteInfo(_RemoteInfo remoteInfo) {
        if (!remoteInfo.do_up.equals("")) {
            doUpText.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_up));
        }
        if (!remoteInfo.do_down.equals("")) {
            doDownText.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_down));
        }
        if (!remoteInfo.do_left.equals("")) {
            doLeftText.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_left));
        }
        if (!remoteInfo.do_right.equals("")) {
            doRightText.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_right));
        }
        if (!remoteInfo.do_to_left.equals("")) {
            doToLeftText.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_to_left));
        }
        if (!remoteInfo.do_to_right.equals("")) {
            doToRightText.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_to_right));
        }
        if (!remoteInfo.do_1.equals("")) {
            do1Text.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_1));
        }
        if (!remoteInfo.do_2.equals("")) {
            do2Text.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_2));
        }
        if (!remoteInfo.do_3.equals("")) {
            do3Text.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_3));
        }
        if (!remoteInfo.do_4.equals("")) {
            do4Text.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_4));
        }
        if (!remoteInfo.do_5.equals("")) {
            do5Text.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_5));
        }
        if (!remoteInfo.do_6.equals("")) {
            do6Text.setText(((RemotePresenter) presenter).getActionName(remoteInfo.do_6));
        }
        // 暂停按钮
        middleUpText.setText(getResources().getString(R.string.ui_readback_stop));
        // 设置按钮
        middleDownText.setText(getResources().getString(R.string.ui_leftmenu_settings));
    }

    @Override
    public void onReset() {

    }

    /**
     * The playback callbacks from NotePlayListener have no use on this page and do nothing.
     */
    @Override
    public void notePlayPause(List<String> list, PlayConstants.PlaybackState currentState)
    { }

    @Override
    public void notePlayContinue(List<String> list, PlayConstants.PlaybackState currentState)
    { }

    @Override
    public void notePlayFinish(List<String> list, PlayConstants.PlaybackState currentState, String playingNote)
    { }

    @Override
    public void notePlayStart(List<String> list, ActionInfo action, PlayConstants.PlaybackState currentState)
    { }

    @Override
    public void onNoteListLoaded(List<String> actions)
    { }

    @Override
    public void onPlayStopped() { }

    @Override
    public void notePlayChargingError() {

    }

    @Override
    public void notePlayCycleNext(String noteCode) {

    }

    @Override
    public void onPlayReady() {

    }
}
