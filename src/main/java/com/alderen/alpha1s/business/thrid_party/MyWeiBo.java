/*
 * Thin wrappers over WeiboShareApi: they register the activity, share the action's name and url
 * joined by one space, and pass the intent Weibo sends back to the caller's response handler.
 */
package com.alderen.alpha1s.business.thrid_party;

import android.app.Activity;
import android.content.Intent;

import com.alderen.alpha1s.data.model.ActionInfo;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareApi;

/**
 * Shares an action to Weibo; Weibo answers by opening the sharing screen again with its response.
 */
public class MyWeiBo {

    public static void initMyWeiBoShare(Activity activity) {
        WeiboShareApi.register(activity);
    }

    public static void doShareWeiBo(Activity activity, ActionInfo info, String url) {
        WeiboShareApi.share(activity, info.actionName + " " + url);
    }

    public static void doHandleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        WeiboShareApi.handleResponse(intent, response);
    }
}
