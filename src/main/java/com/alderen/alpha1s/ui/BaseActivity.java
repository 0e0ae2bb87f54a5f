/*
 * Shared base of the app's screens. Each screen registers with AlphaApplication for its lifetime
 * and takes the current skin once its views exist. It gets title-bar wiring when its layout is
 * set, and looks up texts by resource name. Sign-in and robot state are read live from the
 * application, and the guide and scheme flags are read from shared preferences. Subclasses fill
 * controller or presenter and use handler to get back onto the main thread.
 */
package com.alderen.alpha1s.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.R;
import com.alderen.alpha1s.ui.dialog.LoadingDialog;
import com.alderen.alpha1s.ui.presenter.BasePresenter;
import com.tracking.analytics.EventTracker;

import java.util.HashMap;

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
    /**
     * Posts work to the main thread, so network and robot callbacks from other threads can touch
     * views and toasts.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application keeps the live screens. Each one joins here and leaves in onDestroy.
        super.onCreate(savedInstanceState);
        ((AlphaApplication) getApplication()).addActivity(this);
    }

    /** Once the screen has its views, it takes the current skin. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and onStart, so the views set in a subclass's onCreate
        // exist when onSkinChanged updates them.
        onSkinChanged();
    }

    @Override
    protected void onDestroy() {
        ((AlphaApplication) getApplication()).removeActivity(this);
        // The screen leaves the application's list before the framework tears it down.
        super.onDestroy();
    }

    /** The title bar's back button: the screen closes. */
    public void onBackAction() {
        finish();
    }

    /** The screen redraws what depends on the skin, such as its texts. */
    public void onSkinChanged() {
    }

    /** The connected robot went away. */
    public void onRobotDisconnected() {
        showToast("ui_home_conn_lost");
    }

    public boolean isLoggedIn() {
        // True exactly while the application holds a user, as LoginActivity stores it after a
        // successful sign-in.
        return ((AlphaApplication) getApplication()).getUserInfo() != null;
    }

    public boolean isRobotConnected() {
        // True exactly while the application holds a robot.
        return ((AlphaApplication) getApplication()).getRobot() != null;
    }

    /** Whether the phone is linked to a robot. */
    public boolean isRobotLinking() {
        // Gives the same answer as isRobotConnected.
        return isRobotConnected();
    }

    /** Tells the analytics service that this page is shown. */
    public void recordPageStart(String pageName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", pageName);
        // Sends one "page_start" event with a single "page" parameter.
        EventTracker.trackEvent(this, "page_start", params);
    }

    public boolean isGuideShown() {
        // False until onGuideClosed has stored true in the "settings" preferences. From then on it
        // stays true.
        return settings().getBoolean("guide_shown", false);
    }

    public void onGuideClosed() {
        // apply writes to disk in the background, but later reads in this process already see
        // true.
        settings().edit().putBoolean("guide_shown", true).apply();
    }

    /** "1" once a promo scheme has been shown, else "0". */
    public String getSchemeFlag() {
        // Read from the "square" preferences. It is "0" when nothing has been stored there.
        return getSharedPreferences("square", MODE_PRIVATE).getString("scheme_flag", "0");
    }

    private SharedPreferences settings() {
        return getSharedPreferences("settings", MODE_PRIVATE);
    }

    /** Sets the layout; the title bar's back button closes the screen. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A layout without lay_back gets no back listener. setBackListener can later replace this
        // one.
        View back = findViewById(R.id.lay_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click calls onBackAction, so a subclass that overrides it changes what
                    // the back button does.
                    onBackAction();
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
        // getIdentifier returns 0 when no string resource has this name. The name itself then
        // shows, so a missing "ui_foo" displays as "ui_foo".
        int id = getResources().getIdentifier(name, "string", getPackageName());
        return id == 0 ? name : getString(id);
    }

    /** Shows the string resource with this name as a toast. */
    public void showToast(String name) {
        // A name that is not a resource shows as typed. LoginActivity relies on this to show
        // server messages.
        Toast.makeText(this, getStringByName(name), Toast.LENGTH_SHORT).show();
    }

    /**
     * Call only after setContentView with a layout that contains txt_title_name.
     */
    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.txt_title_name)).setText(title);
    }

    /** Shows the title bar's confirm button, which runs this listener. */
    public void setConfirmListener(View.OnClickListener listener) {
        View confirm = findViewById(R.id.btn_confirm);
        // The confirm button stays hidden until a listener is set here.
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(listener);
    }

    /** The title bar's back button runs this listener instead of closing the screen. */
    public void setBackListener(View.OnClickListener listener) {
        // Replaces the listener that setContentView set, so onBackAction no longer runs from this
        // button.
        findViewById(R.id.lay_back).setOnClickListener(listener);
    }

    /** A connected robot's action list is read behind the sync dialog on each resume. */
    protected boolean isShowingChangeDialog() {
        // True only when a controller exists and reports its robot as not disconnected.
        return controller != null && !controller.isRobotDisconnected();
    }
}
