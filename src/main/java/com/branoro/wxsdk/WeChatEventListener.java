package com.branoro.wxsdk;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Contract for entries in the entry activity's listener list: one decodes incoming intents, and
 * all receive the resulting requests and responses.
 */
public interface WeChatEventListener extends IWXAPIEventHandler {
    void handleIntent(Intent intent, IWXAPIEventHandler eventHandler);

    void onReq(BaseReq baseReq);

    void onResp(BaseResp baseResp);
}
