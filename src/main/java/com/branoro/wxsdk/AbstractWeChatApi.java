/*
 * Base for WeChat feature classes: each instance wraps its own SDK API object and adds itself to
 * the entry activity's shared listener list. Intents WeChat delivers to that activity are then
 * decoded by this API, and the resulting requests and responses reach the instance. Call release
 * when done to unregister and detach.
 */
package com.branoro.wxsdk;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class AbstractWeChatApi implements WeChatEventListener {

    protected IWXAPI api;

    protected String appId;

    protected String appSecret;

    public AbstractWeChatApi(Context context, String appId) {
        this(context, appId, null);
    }

    public AbstractWeChatApi(Context context, String appId, String appSecret) {
        this.appId = appId;

        this.appSecret = appSecret;

        api = WXAPIFactory.createWXAPI(context, appId, false);

        WeChatEntryActivity.addListener(this);
    }

    public void release() {
        WeChatEntryActivity.removeListener(this);

        api.detach();
    }

    @Override
    public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        api.handleIntent(intent, eventHandler);
    }

    /**
     * No-op so subclasses override only the callback they use.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }
}
