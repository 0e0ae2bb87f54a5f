package com.alderen.alpha1s.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.BasePresenter;

/**
 * Base of the app's screens: the title bar (layout_title_bar), strings and toasts by resource name,
 * the screen's robot controller or presenter, its waiting dialogs, and a handler on the main thread.
 */
public class BaseActivity extends FragmentActivity {

    /** The robot screens' controller, made anew on each resume. */
    protected BasePresenter controller;
    /** The screen's presenter. */
    protected BasePresenter presenter;
    protected LoadingDialog loadingDialog;
    /** The dialog that the screen shows while it waits. */
    protected Dialog dialog;
    protected Handler handler = new Handler(Looper.getMainLooper());

    /** Sets the layout; the title bar's back button closes the screen. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View back = findViewById(R.id.lay_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    /** The text of the string resource with this name, or the name when there is none. */
    public String getStringByName(String name) {
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? name : getString(id);
    }

    /** Shows the string resource with this name as a toast. */
    public void showToast(String name) {
        Toast.makeText(this, getStringByName(name), Toast.LENGTH_SHORT).show();
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.txt_title_name)).setText(title);
    }

    /** Shows the title bar's confirm button, which runs this listener. */
    public void setConfirmListener(View.OnClickListener listener) {
        View confirm = findViewById(R.id.btn_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(listener);
    }

    /** The title bar's back button runs this listener instead of closing the screen. */
    public void setBackListener(View.OnClickListener listener) {
        findViewById(R.id.lay_back).setOnClickListener(listener);
    }

    /** A connected robot's action list is read behind the sync dialog on each resume. */
    protected boolean isShowingChangeDialog() {
        return controller != null && !controller.isRobotDisconnected();
    }
}
