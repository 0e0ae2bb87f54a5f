/*
 * Hands the action's name and url to the Twitter app through SocialApp.share, then shows a success
 * or failure toast on the given activity from the boolean it returns.
 */
package com.alderen.alpha1s.business.thrid_party;

import android.app.Activity;
import android.widget.Toast;

import com.alderen.alpha1s.R;
import com.alderen.alpha1s.data.model.ActionInfo;

import stub.share.SocialApp;

/**
 * Shares an action to Twitter, and says how it went.
 */
public class MyTwitter {

    public static void doShareTwitter(Activity activity, ActionInfo info, String url) {
        boolean shared = SocialApp.share(SocialApp.TWITTER, url, info.actionName);
        Toast.makeText(activity, shared ? R.string.ui_action_share_success : R.string.ui_action_share_fail, Toast.LENGTH_SHORT).show();
    }
}
