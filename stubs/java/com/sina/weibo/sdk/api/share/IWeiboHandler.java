package com.sina.weibo.sdk.api.share;

/**
 * Stand-in (see {@link WeiboShareApi}): the handlers of Weibo's answers.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
