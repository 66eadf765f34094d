/*
 * Shared receiver for WeChat callbacks: the app subclasses it and declares it in the manifest as
 * shown below. A static listener list, filled by API objects as they are built, lives for the
 * whole process. When WeChat opens the activity, the first listener's SDK object decodes the
 * intent with this activity as the handler. The SDK then calls onReq or onResp here, which pass
 * the event to every listener and close the activity.
 */
package com.branoro.wxsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信回调Activity。
 * <p>
 *     WeChatEntryActivity是必要的组件。
 * </p>
 * <p>
 *     AndroidManifest文件示例:
 *     <pre>
 *     &lt;activity
 *         android:name="$"
 *         android:exported="true"
 *         android:label="WXEntry"
 *         android:launchMode="singleTop"
 *         android:theme="@android:style/Theme.NoDisplay"&gt;
 *
 *         &lt;intent-filter&gt;
 *             &lt;action android:name="android.intent.action.VIEW"/&gt;
 *
 *             &lt;category android:name="android.intent.category.DEFAULT"/&gt;
 *
 *             &lt;data android:scheme="YOUR_WECHAT_APP_ID"/&gt;
 *         &lt;/intent-filter&gt;
 *     &lt;/activity&gt;
 *     </pre>
 * </p>
 */
abstract public class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WeChatEntryActivity.class.getSimpleName();

    /**
     * Static, so listeners registered from any context are seen by every instance of the activity;
     * entries stay until removeListener is called.
     */
    private static final List<WeChatEventListener> listeners = new ArrayList<WeChatEventListener>();

    /**
     * 停发微信发来的intent
     *
     * @param intent
     */
    private void dispatchIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        // Only the first registered listener decodes the intent; the callback it produces still
        // reaches every listener through dispatchReq or dispatchResp.
        for (WeChatEventListener listener : listeners) {
            listener.handleIntent(intent, eventHandler);
            break;
        }
    }

    /**
     * 添加一个回调侦听器
     *
     * @param listener
     */
    public static void addListener(WeChatEventListener listener) {
        listeners.add(listener);
    }

    /**
     * 停发一个请求
     *
     * @param req
     */
    private void dispatchReq(BaseReq req) {
        for (WeChatEventListener listener : listeners) {
            listener.onReq(req);
        }
    }

    /**
     * 停发一个回复
     *
     * @param resp
     */
    private void dispatchResp(BaseResp resp) {
        for (WeChatEventListener listener : listeners) {
            listener.onResp(resp);
        }
    }

    /**
     * 移除一个回调侦听器
     *
     * @param listener
     */
    public static void removeListener(WeChatEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * handleIntent发送结果给第三方
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With nobody registered there is no SDK object to decode the intent, so the activity
        // closes at once.
        if (listeners.isEmpty()) {
            finish();
            return;
        }
        dispatchIntent(getIntent(), this);
    }

    /**
     * handleIntent发送结果给第三方
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With singleTop launch a running instance gets later WeChat intents here instead of
        // onCreate; storing it keeps getIntent current.
        setIntent(intent);
        dispatchIntent(intent, this);
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq req) {
        if (req.getType() == 6) {
            WxInstallChecker.handleReq(req);
        }
        dispatchReq(req);
        // Each request or response closes the activity after delivery.
        finish();
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     */
    @Override
    public void onResp(BaseResp resp) {
        dispatchResp(resp);
        finish();
    }
}
