/*
 * The remote pad for the RemoteType in "REMOTE_TYPE". onCreate names the pad and asks a
 * RemotePresenter for its info, with this screen as the listener. onRemoteInfoLoaded then ties
 * each of twelve buttons to its slot's action code. A tap plays that action through the presenter,
 * or asks for a robot when none is connected.
 */
package com.alderen.alpha1s.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model._RemoteInfo;
import com.alderen.alpha1s.ui.presenter.NotePlayListener;
import com.alderen.alpha1s.ui.presenter.RemotePresenter;

/**
 * The remote pad of one type ("REMOTE_TYPE"): each button plays its action on the robot.
 */
public class _RemoteActivity extends BaseActivity implements NotePlayListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__remote);
        // The pad's name resource is "ui_remote_" plus the enum name; for example, combat_type
        // gives ui_remote_combat_type.
        RemotePresenter.RemoteType type = (RemotePresenter.RemoteType) getIntent().getSerializableExtra("REMOTE_TYPE");
        ((TextView) findViewById(R.id.txt_remote_name)).setText(getStringByName("ui_remote_" + type.name()));
        // The presenter goes into the base field, where the button listeners and bind read it.
        presenter = new RemotePresenter(this, this);
        ((RemotePresenter) presenter).loadRemoteInfo(false, type);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRemoteInfoLoaded(_RemoteInfo info, boolean isLoading) {
        // Each button takes the code of the matching field of info, up to do_6.
        bind(R.id.btn_do_up, info.do_up);
        bind(R.id.btn_do_down, info.do_down);
        bind(R.id.btn_do_left, info.do_left);
        bind(R.id.btn_do_right, info.do_right);
        bind(R.id.btn_do_to_left, info.do_to_left);
        bind(R.id.btn_do_to_right, info.do_to_right);
        bind(R.id.btn_do_1, info.do_1);
        bind(R.id.btn_do_2, info.do_2);
        bind(R.id.btn_do_3, info.do_3);
        bind(R.id.btn_do_4, info.do_4);
        bind(R.id.btn_do_5, info.do_5);
        bind(R.id.btn_do_6, info.do_6);
    }

    /** The button plays this action; an unused one is disabled. */
    private void bind(int id, final String code) {
        Button button = (Button) findViewById(id);
        // An empty code disables the button and leaves its text and listener as they were.
        button.setEnabled(!code.isEmpty());
        if (code.isEmpty()) {
            return;
        }
        // The button shows the action's name as the presenter gives it for this code.
        button.setText(((RemotePresenter) presenter).getActionName(code));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked on each tap, not when binding, so buttons work once a
                // robot connects.
                if (presenter.isRobotDisconnected()) {
                    showToast("ui_action_connect_robot");
                } else {
                    ((RemotePresenter) presenter).playAction(code);
                }
            }
        });
    }
}
