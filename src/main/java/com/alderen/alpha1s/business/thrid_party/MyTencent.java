/*
 * Builds one Bundle holding the action's name, description, picture and url, and passes it to
 * Tencent.share with the caller's IUiListener, which hears the outcome. The two share methods
 * differ only in the "target" value, "qq" or "qzone".
 */
package com.alderen.alpha1s.business.thrid_party;

import android.app.Activity;
import android.os.Bundle;

import com.alderen.alpha1s.data.model.ActionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Shares an action to QQ and to Qzone.
 */
public class MyTencent {

    public static void doShareQQ(Activity activity, ActionInfo info, String url, IUiListener listener) {
        Tencent.share(activity, params(info, url, "qq"), listener);
    }

    public static void doShareQQKongjian(Activity activity, ActionInfo info, String url, IUiListener listener) {
        Tencent.share(activity, params(info, url, "qzone"), listener);
    }

    private static Bundle params(ActionInfo info, String url, String target) {
        Bundle params = new Bundle();
        params.putString("target", target);
        params.putString("title", info.actionName);
        params.putString("summary", info.actionDesciber);
        params.putString("targetUrl", url);
        params.putString("imageUrl", info.actionImagePath);
        return params;
    }
}
