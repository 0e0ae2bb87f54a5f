package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for QQ's share service (Tencent's SDK and the QQ app behind it): it takes a share to QQ
 * or Qzone and answers through the listener it was handed, as the QQ app answers once the user is
 * back: done, or an error when the share has no address to point to.
 */
public class Tencent {

    /** Shares params ("target" qq or qzone, "title", "summary", "targetUrl", "imageUrl"). */
    public static void share(Activity activity, final Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String url = params.getString("targetUrl");
                if (url == null || !url.startsWith("http")) {
                    listener.onError(new UiError(-6, "no target address", String.valueOf(url)));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("target", params.getString("target")).put("url", url));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), url));
                }
            }
        });
    }

    /** The QQ app's answer to a share, when an activity result carries one. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (data != null && data.hasExtra("qq_share_ret")) {
            if (data.getIntExtra("qq_share_ret", -1) == 0) {
                listener.onComplete(data.getStringExtra("qq_share_ret"));
            } else {
                listener.onCancel();
            }
        }
    }
}
