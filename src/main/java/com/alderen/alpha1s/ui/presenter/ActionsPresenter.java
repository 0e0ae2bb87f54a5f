/*
 * Serves the home screens with the signed-in user and the connected robot's state. A repeating
 * runnable on the main handler re-reads the robot every two seconds between start and stop. It
 * pushes battery, charging, light and volume to every registered RobotStateListener, and tells the
 * activity once when a connected robot goes away. User data comes from the web service through
 * call(): the profile, the picture through HeadImageLoader, and the messages. Unread messages are
 * those above the last id kept in the "user_center" preferences, which also hold the read flag and
 * the app version at which Settings was last visited.
 */
package com.alderen.alpha1s.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.alderen.alpha1s.AlphaApplication;
import com.alderen.alpha1s.business.HeadImgCallback;
import com.alderen.alpha1s.core.loader.HeadImageLoader;
import com.alderen.alpha1s.data.model.BaseResponseModel;
import com.alderen.alpha1s.data.model.MessageInfo;
import com.alderen.alpha1s.data.model.UserInfo;
import com.alderen.alpha1s.net.http.request.RequestParams.ApiPath;
import com.alderen.alpha1s.ui.BaseActivity;
import com.alderen.alpha1s.ui.listener.HeadImageListener;
import com.google.gson.reflect.TypeToken;
import com.ubtechinc.robot.Robot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The user centre and the robot's state for the home screens: the signed-in user and their picture, their messages
 * with the read flag and the last message seen, whether Settings has news, and the connected
 * robot's battery, charging, light and volume, watched while started.
 */
public class ActionsPresenter extends BasePresenter {

    /**
     * Period of the state watch in milliseconds; the runnable re-posts itself with it after each
     * read.
     */
    private static final long WATCH_MS = 2000;
    /**
     * Insertion-ordered set: a listener added twice is notified once, and listeners are called in
     * the order added.
     */
    private final Set<RobotStateListener> listeners = new LinkedHashSet<>();
    private final SharedPreferences prefs;
    private boolean started;
    private HeadImgCallback callback;
    /**
     * Null until the first refreshState, so the first read never counts as a disconnection.
     */
    private Boolean wasConnected;

    private final Runnable watch = new Runnable() {
        @Override
        public void run() {
            refreshState();
            // Re-posting after the read keeps exactly one pending copy, which stop removes with
            // removeCallbacks.
            handler.postDelayed(this, WATCH_MS);
        }
    };

    public ActionsPresenter(Activity activity) {
        super(activity);
        prefs = activity.getSharedPreferences("user_center", Context.MODE_PRIVATE);
    }

    /** Reads the robot's state now. */
    public void init() {
        refreshState();
    }

    /** Reads the robot's state now and then every period until stop. */
    public void start() {
        // The flag stops a second start from posting a second loop that would read twice as often.
        if (!started) {
            started = true;
            handler.post(watch);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(watch);
    }

    public void release() {
        stop();
        // Clearing after stop means no pending read can reach a released screen.
        listeners.clear();
    }

    public void addListener(RobotStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RobotStateListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners the robot's battery, charging, light and volume, or that it is gone. */
    public void refreshState() {
        Robot robot = getRobot();
        boolean connected = robot != null;
        // Also records on RobotStatus whether the robot's action names could be read; this is
        // false when no robot is connected.
        RobotStatus.sdCardReady = connected && robot.readActionNames() != null;
        // Iterates a copy so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (RobotStateListener listener : new ArrayList<>(listeners)) {
            if (!connected) {
                listener.noteDiscoonected();
                continue;
            }
            listener.updateBattery(robot.getBattery());
            // There is no not-charging call; a listener hears only the charging case.
            if (robot.isCharging()) {
                listener.noteCharging();
            }
            if (robot.isLightOn()) {
                listener.noteLightOn();
            } else {
                listener.noteLightOff();
            }
            listener.onNoteVol(robot.getVolume());
            // Volume state is the inverse of mute: true means sound on.
            listener.onNoteVolState(!robot.isMuted());
        }
        // Fires only on a true-to-false change, e.g. connected at the last read and null now. A
        // robot absent from the very first read never triggers it.
        if (Boolean.TRUE.equals(wasConnected) && !connected && context instanceof BaseActivity) {
            ((BaseActivity) context).onRobotDisconnected();
        }
        wasConnected = connected;
    }

    /** Reads the signed-in user again from the web service. */
    public void refreshUserInfo() {
        if (getUserInfo() == null) {
            return;
        }
        call(ApiPath.user_info, new String[0], UserInfo.class, new Answer<UserInfo>() {
            @Override
            public void on(BaseResponseModel<UserInfo> answer) {
                if (answer != null && answer.status) {
                    // The fresh profile is given the current token before it is stored, since
                    // token() and isLoggedIn read it from the stored user.
                    answer.models.token = token();
                    ((AlphaApplication) context.getApplicationContext()).setUserInfo(answer.models);
                }
            }
        });
    }

    /**
     * Hears the signed-in user's messages from now on (they are read at once), and their picture
     * when it is also a HeadImageListener.
     */
    public void setCallback(HeadImgCallback callback) {
        // Kept for readHeadImage, which also gives the picture to the callback when it implements
        // HeadImageListener.
        this.callback = callback;
        requestMessages(callback);
    }

    /** The home screen's title: the robot's, or the call to connect one. */
    public CharSequence getTitleText() {
        return text(getRobot() != null ? "ui_home_robot" : "ui_home_connect_robot");
    }

    /** The robot stops what it plays, ready for a new action to be made. */
    public void prepareNewAction() {
        Robot robot = getRobot();
        if (robot != null) {
            robot.stop();
        }
    }

    /** Loads the signed-in user's picture at this size in px: onReadHeadImgFinish to the listeners and the callback. */
    public void readHeadImage(int height, int width) {
        UserInfo user = getUserInfo();
        // No user or no picture URL means no load and no callback.
        if (user == null || user.userImage == null) {
            return;
        }
        // loadImages takes width then height, the reverse of this method's parameters.
        HeadImageLoader.getInstance().loadImages(Collections.singletonList(user.userId), Collections.singletonList(user.userImage),
                new HeadImageLoader.ImageListener() {
                    @Override
                    public void onNoteDataChaged(Bitmap bitmap, long id) {
                        for (RobotStateListener listener : new ArrayList<>(listeners)) {
                            listener.onReadHeadImgFinish(true, bitmap);
                        }
                        if (callback instanceof HeadImageListener) {
                            ((HeadImageListener) callback).onReadHeadImgFinish(true, bitmap);
                        }
                    }
                }, width, height, -1);
    }

    /** The signed-in user's messages, newest first: onReadMessages, or onNoteNoUser. */
    public void requestMessages(final HeadImgCallback callback) {
        if (getUserInfo() == null) {
            callback.onNoteNoUser();
            return;
        }
        callback.onPrepare();
        call(ApiPath.messages, new String[0], new TypeToken<List<MessageInfo>>() {
        }.getType(), new Answer<List<MessageInfo>>() {
            @Override
            public void on(BaseResponseModel<List<MessageInfo>> answer) {
                boolean ok = answer != null && answer.status;
                List<MessageInfo> list = ok ? answer.models : new ArrayList<MessageInfo>();
                List<Long> unread = new ArrayList<>();
                // "NO_VALUE" becomes -1, so every message id above it counts as unread.
                long last = getLastMessageId().equals("NO_VALUE") ? -1 : Long.parseLong(getLastMessageId());
                for (MessageInfo message : list) {
                    // E.g. last id 42 and messages 40, 43 and 45 give unread [43, 45].
                    if (message.messageId > last) {
                        unread.add(message.messageId);
                    }
                }
                callback.onReadUnReadRecords(unread);
                // The message is empty on success. Otherwise it is the resolved network-error
                // resource when no answer came, or the service's info.
                callback.onReadMessages(true, ok ? "" : text(answer == null ? "ui_common_network_error" : answer.info), list, 0);
            }
        });
    }

    public boolean isMessagesRead() {
        return prefs.getBoolean("messages_read", false);
    }

    public void markMessagesRead() {
        prefs.edit().putBoolean("messages_read", true).apply();
    }

    /** The id of the newest message seen, or "NO_VALUE". */
    public String getLastMessageId() {
        return prefs.getString("last_message_id", "NO_VALUE");
    }

    /** A newer message than the last seen makes the messages unread. */
    public void saveLastMessageId(String id) {
        // Saving the same id again keeps the read flag; only a different id clears it.
        if (!id.equals(getLastMessageId())) {
            prefs.edit().putString("last_message_id", id).putBoolean("messages_read", false).apply();
        }
    }

    /** Settings has news until it is visited after each update of the app. */
    public boolean hasSettingUpdate() {
        // The -1 default means Settings shows news until the first markSettingUpdateRead stores
        // the current versionCode.
        return prefs.getInt("settings_seen_version", -1) != appVersion();
    }

    public void markSettingUpdateRead() {
        prefs.edit().putInt("settings_seen_version", appVersion()).apply();
    }

    private int appVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package can't be found, so hasSettingUpdate compares against 0.
            return 0;
        }
    }
}
