package com.branoro.mall.social.weibo.api;

import android.content.Intent;

import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * A Weibo response handler that can also parse a callback intent.
 */
public interface WeiboResponseListener extends IWeiboHandler.Response {

    // Hands the callback intent to the share API, which reports the result to the given handler.
    void dispatchIntent(Intent intent, IWeiboHandler.Response response);
}
