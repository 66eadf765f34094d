/*
 * Stand-in for the Weibo SDK's SendMessageToWeiboRequest: a share of one message.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    public SendMessageToWeiboRequest() {
    }
}
