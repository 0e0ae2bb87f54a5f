package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Weibo's share service (its SDK and the Weibo app behind it). A share "opens Weibo",
 * which answers by starting the sharing screen again (single top) with its response in the intent,
 * for the screen to hand to {@link #handleResponse}. An app that did not register, or a share with
 * no text, fails.
 */
public class WeiboShareApi {

    private static final String ERR_CODE = "_weibo_resp_errcode";
    private static final String ERR_MSG = "_weibo_resp_errstr";
    private static String registered;

    public static void register(Activity activity) {
        registered = activity.getPackageName();
    }

    public static void share(Activity activity, String text) {
        boolean ok = activity.getPackageName().equals(registered) && text != null && !text.trim().isEmpty();
        activity.startActivity(new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(ERR_CODE, ok ? 0 : 2).putExtra(ERR_MSG, ok ? "" : "share refused"));
    }

    /** Hands Weibo's response in the intent, if it holds one, to the handler. */
    public static void handleResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent != null && intent.hasExtra(ERR_CODE)) {
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(ERR_CODE, 2);
            response.errMsg = intent.getStringExtra(ERR_MSG);
            handler.onResponse(response);
        }
    }
}
