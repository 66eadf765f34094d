/*
 * Stand-in for the Weibo SDK's WeiboShareSDK. The Weibo app is never installed here: nothing
 * registers, no request is sent (sendRequest answers false) and isWeiboAppInstalled is false.
 * handleWeiboResponse reads an answer handed in by intent extras, as the SDK does, and gives it
 * to the handler.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return -1;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (handler == null || extras == null || !extras.containsKey("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = extras.getInt("_weibo_resp_errcode");
                response.errMsg = extras.getString("_weibo_resp_errstr");
                response.transaction = extras.getString("_weibo_transaction");
                handler.onResponse(response);
                return true;
            }
        };
    }
}
