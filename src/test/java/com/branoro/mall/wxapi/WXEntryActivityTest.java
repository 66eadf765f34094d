/*
 * Registers WeChat auth, WeChat pay and Weibo share listeners, then builds each callback activity
 * with an intent shaped like the SDK's answer. The intent carries the command type and error code,
 * plus the state or prepay id, as extras. The tests check that each answer reaches its listener
 * with the right status and that the callback activity finishes. They also check that the manifest
 * registers AppRegister for WeChat's refresh broadcast, and that an auth answer reaches its
 * listener exactly once while a PayManager is also registered.
 */
package com.branoro.mall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branoro.mall.App;
import com.branoro.mall.social.weibo.api.ShareCallback;
import com.branoro.mall.social.weibo.api.WeiboCallbackActivity;
import com.branoro.mall.social.weibo.api.WeiboShare;
import com.branoro.midway.wxpay.PayConverter;
import com.branoro.midway.wxpay.PayRequest;
import com.branoro.wxsdk.auth.WxAuth;
import com.branoro.wxsdk.auth.WxAuthResult;
import com.branoro.wxsdk.pay.PayCallback;
import com.branoro.wxsdk.pay.PayManager;
import com.branoro.wxsdk.pay.PayResult;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeChat and Weibo callbacks: an answer handed to the callback activity by intent reaches the listener that asked. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void authPayAndShareAnswersReachTheirListeners() throws Exception {
        App app = App.getInstance();
        // Looks up receivers for this action only within the app's own package, and the first
        // match must be AppRegister.
        assertEquals(AppRegister.class.getName(), app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(app.getPackageName()), 0)
                .get(0).activityInfo.name);

        // WeChat sign-in: the user denies; the answer comes back with the state the request carried
        List<WxAuthResult> auth = new ArrayList<>();
        WxAuth wxAuth = new WxAuth(app, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        // The state given here must equal the state extra on the answer, which is what ties the
        // answer to this request.
        wxAuth.startAuth("snsapi_userinfo", "wechat_demo_test", auth::add);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDAUTH,
                BaseResp.ErrCode.ERR_AUTH_DENIED).putExtra("_wxapi_sendauth_resp_state", "wechat_demo_test")).create().get();
        assertEquals(WxAuthResult.AuthStatus.Denied, auth.get(0).status);
        assertTrue(entry.isFinishing());
        wxAuth.release();

        // WeChat pay: the answer for this prepay id is "not paid" (the user left the pay screen)
        List<PayResult<PayRequest>> paid = new ArrayList<>();
        PayManager<PayRequest> pay = new PayManager<>(app, "YOUR_WX_APP_ID", new PayConverter("YOUR_WX_APP_ID"));
        PayRequest order = new PayRequest();
        // The prepay id wx2016p1 sent here is the one the answer carries back in its prepay id
        // extra.
        order.params = new JSONObject().put("appid", "YOUR_WX_APP_ID").put("prepayid", "wx2016p1").put("noncestr", "n1");
        pay.start(order, new PayCallback<PayRequest>() {
            @Override public void onStarted() { }
            @Override public void onComplete(PayResult<PayRequest> result) { paid.add(result); }
            @Override public void onConfirmed() { }
        }, false);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer(WXPayEntryActivity.class, ConstantsAPI.COMMAND_PAY_BY_WX,
                BaseResp.ErrCode.ERR_USER_CANCEL).putExtra("_wxapi_payresp_prepayid", "wx2016p1")).create();
        // Exactly one result arrives: ERR_USER_CANCEL becomes Cancelled, and the result carries
        // the same order object back.
        assertEquals(1, paid.size());
        assertEquals(PayResult.PayStatus.Cancelled, paid.get(0).status);
        assertEquals(order, paid.get(0).item);
        pay.release();

        // Weibo share: cancelled in Weibo
        List<String> shared = new ArrayList<>();
        WeiboShare weibo = new WeiboShare(app, "YOUR_WEIBO_APP_KEY", new ShareCallback() {
            @Override public void onSuccess() { shared.add("success"); }
            @Override public void onFailure(int error, String info) { shared.add("failure " + error); }
            @Override public void onCancel() { shared.add("cancel"); }
        });
        WeiboCallbackActivity callback = Robolectric.buildActivity(WeiboCallbackActivity.class,
                new Intent(app, WeiboCallbackActivity.class).putExtra("_weibo_resp_errcode", 1)).create().get();
        // The list holds only "cancel", so neither onSuccess nor onFailure was also called.
        assertEquals(List.of("cancel"), shared);
        assertTrue(callback.isFinishing());
        weibo.unregister();
    }

    @Test
    public void anAnswerReachesEachListenerOnceWithAnotherListenerRegistered() throws Exception {
        App app = App.getInstance();
        // The PayManager is created but never started, so it is only another listener alongside
        // the auth request.
        PayManager<PayRequest> pay = new PayManager<>(app, "YOUR_WX_APP_ID", new PayConverter("YOUR_WX_APP_ID"));
        List<WxAuthResult> auth = new ArrayList<>();
        WxAuth wxAuth = new WxAuth(app, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxAuth.startAuth("snsapi_userinfo", "wechat_demo_test", auth::add);
        Robolectric.buildActivity(WXEntryActivity.class, answer(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDAUTH,
                BaseResp.ErrCode.ERR_USER_CANCEL).putExtra("_wxapi_sendauth_resp_state", "wechat_demo_test")).create();
        // One ERR_USER_CANCEL answer gives exactly one auth result, with status Cancelled.
        assertEquals(1, auth.size());
        assertEquals(WxAuthResult.AuthStatus.Cancelled, auth.get(0).status);
        wxAuth.release();
        pay.release();
    }

    private static Intent answer(Class<?> entry, int type, int errCode) {
        // Builds the common part of an answer intent, aimed at the given entry activity; callers
        // add the state or prepay id extra.
        return new Intent(App.getInstance(), entry).putExtra("_wxapi_command_type", type).putExtra("_wxapi_baseresp_errcode", errCode);
    }
}
