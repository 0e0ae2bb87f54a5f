package com.sina.weibo.sdk.api.share;

/**
 * Stand-in (see {@link WeiboShareApi}): Weibo's answer to a share; errCode 0 shared, 1 cancelled,
 * 2 failed.
 */
public class BaseResponse {

    public int errCode;
    public String errMsg;
}
