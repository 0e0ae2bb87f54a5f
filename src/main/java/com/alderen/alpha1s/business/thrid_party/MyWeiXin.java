/*
 * Picks WeChat Moments for scene 1 and a chat for any other value, checks that the app is
 * installed, then shares the name and url.
 */
package com.alderen.alpha1s.business.thrid_party;

import android.app.Activity;

import com.alderen.alpha1s.data.model.ActionInfo;

import stub.share.SocialApp;

/**
 * Shares an action to WeChat: a chat (scene 0) or Moments (scene 1).
 */
public class MyWeiXin {

    public static void doShareToWeiXin(String url, ActionInfo info, Activity activity, IWeiXinListener listener, int scene) {
        String app = scene == 1 ? SocialApp.WECHAT_MOMENTS : SocialApp.WECHAT;
        if (!SocialApp.isInstalled(app)) {
            listener.noteWeixinNotInstalled();
            return;
        }
        // Only 0 or -4 come from here: a failed share is reported as -4 whatever its cause.
        listener.onWeiXinShareFinish(SocialApp.share(app, url, info.actionName) ? 0 : -4);
    }
}
