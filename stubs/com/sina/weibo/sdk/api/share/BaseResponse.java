/*
 * Stand-in for the Weibo SDK's BaseResponse: the answer to a share (errCode 0 ok, 1 cancelled,
 * else failed), as read from the answering intent.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;
}
