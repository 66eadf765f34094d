/*
 * Runs WeChat login end to end: startAuth records the callback, state and timing options and sends
 * an authorization request through the SDK. The reply reaches onResp through the entry activity.
 * When a SendAuth reply's state matches and it succeeds, its code is exchanged for an access token
 * over HTTPS under a timeout, on a new thread or inline. Each matching SendAuth reply ends in one
 * WxAuthResult given to the callback, if one was set.
 */
package com.branoro.wxsdk.auth;

import android.content.Context;

import com.branoro.wxsdk.AbstractWeChatApi;
import com.branoro.wxsdk.WeChatEventListener;
import com.branoro.wxsdk.auth.WxAuthResult.AuthStatus;
import com.branoro.wxsdk.task.HttpUtil;
import com.branoro.wxsdk.task.TimedTask;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WxAuth extends AbstractWeChatApi implements WeChatEventListener {
    /**
     * The next four fields are written by startAuth and read when the reply arrives, so a second
     * startAuth before the first reply replaces them.
     */
    private WxAuthCallback callback;

    private boolean asynchronous; //异步

    private long timeoutMillis; //超时。单位：毫秒

    private String state; //授权请求携带的状态

    public WxAuth(Context context, String appId, String appSecret) {
        super(context, appId, appSecret);
    }

    /**
     * Exchanges the one-time code for a token with a GET request whose query carries the app id,
     * secret and code, URL-encoded as UTF-8. A null body from HttpUtil.get counts as failure; any
     * body is handed to parseAccessToken.
     */
    private WxAuthResult fetchAccessToken(String code) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("secret", appSecret));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));

        final String request = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                + URLEncodedUtils.format(params, "UTF-8");
        byte[] httpResponse = HttpUtil.get(request);
        return null == httpResponse ? new WxAuthResult(AuthStatus.Failed, null) : parseAccessToken(new String(httpResponse));
    }

    /**
     * Runs fetchAccessToken under TimedTask with the given limit, then adjusts the status. A
     * missing result becomes Failed. A Cancelled or Timeout task status overrides the result's
     * status but keeps any token it holds.
     */
    private WxAuthResult fetchTokenWithTimeout(String code, long timeoutMillis) {
        FetchTokenTask fetchTokenTask = new FetchTokenTask(code);
        TimedTask.TaskStatus taskStatus = new TimedTask<FetchTokenTask>(fetchTokenTask, timeoutMillis).execute();
        WxAuthResult authResult = (WxAuthResult) taskStatus.data;
        if (null == authResult) {
            authResult = new WxAuthResult(AuthStatus.Failed, null);
        }
        switch (taskStatus.status) {
            case Cancelled:
                authResult.status = AuthStatus.Cancelled;
                break;
            case Timeout:
                authResult.status = AuthStatus.Timeout;
                break;
            default:
                break;
        }
        return authResult;
    }

    private SendAuth.Req buildAuthRequest(String scope, String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        return req;
    }

    /**
     * A body with an errcode field is an error: for {"errcode":123,"errmsg":"x"} the result is
     * Failed with message x and errorCode 123. Otherwise the token fields are copied, missing ones
     * becoming empty strings or 0, and the status is Success. Malformed JSON gives Failed with an
     * empty message.
     */
    private WxAuthResult parseAccessToken(String cont) {
        WxAuthResult authResult = null;
        try {
            JSONObject json = new JSONObject(cont);
            if (json.has("errcode")) { // 失败返回
                int errcode = json.optInt("errcode");
                final String errmsg = json.optString("errmsg");
                authResult = new WxAuthResult(AuthStatus.Failed, errmsg, errcode);
            } else {
                final String accessToken = json.optString("access_token");
                final long expires_in = json.optLong("expires_in");
                final String refresh_token = json.optString("refresh_token");
                final String openid = json.optString("openid");
                final String scope = json.optString("scope");
                final String unionid = json.optString("unionid");

                AccessToken token = new AccessToken();
                token.accessToken = accessToken;
                token.expiresIn = expires_in;
                token.refreshToken = refresh_token;
                token.openId = openid;
                token.scope = scope;
                token.unionId = unionid;

                authResult = new WxAuthResult(AuthStatus.Success, token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            authResult = new WxAuthResult(AuthStatus.Failed, null);
        }
        return authResult;
    }

    /**
     * 开始微信授权
     *
     * @param scope    应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
     * @param state    用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止 csrf 攻击（跨站请求伪造攻击），
     *                 建议第三方带上该参数，可设置为简单的随机数加 session 进行校验
     * @param callback 授权回调
     */
    public void startAuth(String scope, String state, WxAuthCallback callback) {
        // The shorter overloads default to 30000 ms, that is 30 seconds, and to running the token
        // fetch on a new thread.
        startAuth(scope, state, callback, 30000L);
    }

    public void startAuth(String scope, String state, WxAuthCallback callback, long timeoutMillis) {
        startAuth(scope, state, callback, true, timeoutMillis);
    }

    /**
     * 开始微信授权
     *
     * @param scope             应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
     * @param state             用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止 csrf 攻击（跨站请求伪造攻击），
     *                          建议第三方带上该参数，可设置为简单的随机数加 session 进行校验
     * @param callback          授权回调
     * @param asynchronous      是否在异步线程里执行。如果为异步，则需要支持在线程运行
     * @param timeoutMillis     调用结束回调的超时时间，单位为毫秒
     */
    public void startAuth(String scope, String state, WxAuthCallback callback, boolean asynchronous, long timeoutMillis) {
        this.callback = callback;
        this.asynchronous = asynchronous;
        this.timeoutMillis = timeoutMillis;
        this.state = state;
        SendAuth.Req req = buildAuthRequest(scope, state);
        api.registerApp(appId);
        api.sendReq(req);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Other response types, and anything that is not a SendAuth.Resp, are ignored.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // A reply whose state differs from the one sent is dropped without calling the
            // callback; when startAuth was given a null state, any reply is accepted.
            if (null != state && !state.equals(resp.state)) { //与授权请求的状态不一致
                return;
            }
            if (resp.errCode == SendAuth.Resp.ErrCode.ERR_OK) { //正确返回
                AsyncAuthTask authTask = new AsyncAuthTask(resp.code, timeoutMillis);
                // In synchronous mode the HTTP exchange blocks the thread that delivered onResp
                // until the timed fetch ends.
                if (asynchronous) {
                    new Thread(authTask, "WeAuth Asynchronous").start();
                } else {
                    authTask.run();
                }
            } else if (resp.errCode == SendAuth.Resp.ErrCode.ERR_AUTH_DENIED) { //权限拒绝
                if (null != callback) {
                    WxAuthResult authResult = new WxAuthResult(AuthStatus.Denied, null);
                    callback.onResult(authResult);
                }
            } else if (resp.errCode == SendAuth.Resp.ErrCode.ERR_USER_CANCEL) { //用户取消
                if (null != callback) {
                    WxAuthResult authResult = new WxAuthResult(AuthStatus.Cancelled, null);
                    callback.onResult(authResult);
                }
            } else {    //微信SDK错误返回
                if (null != callback) {
                    WxAuthResult authResult = new WxAuthResult(AuthStatus.Failed, null);
                    callback.onResult(authResult);
                }
            }
        }
    }

    /**
     * Carries the code and timeout captured when the reply arrived, then reports the fetch result
     * to the callback from whichever thread runs it; WxAuthListenerWrapper can move that call to
     * the main thread.
     */
    private class AsyncAuthTask implements Runnable {
        private String code;

        private long timeoutMillis;

        public AsyncAuthTask(String code, long timeoutMillis) {
            this.code = code;
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        public void run() {
            WxAuthResult result = fetchTokenWithTimeout(code, timeoutMillis);
            if (null != callback) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Unit of work handed to TimedTask: fetches the token and keeps the result, which
     * getTaskResult exposes as a plain Object.
     */
    private class FetchTokenTask extends TimedTask.TaskBase {
        private String code;

        private WxAuthResult result;

        public FetchTokenTask(String code) {
            super();
            this.code = code;
        }

        public WxAuthResult getResult() {
            return result;
        }

        public Object getTaskResult() {
            return getResult();
        }

        @Override
        public void run() {
            result = fetchAccessToken(code);
            finish();
        }
    }
}
