/*
 * Wraps the Tencent SDK for QQ sign-in. The constructor creates the SDK instance. login starts the
 * SDK flow and maps its listener events onto the three LoginCallback methods. On success the
 * response JSON is checked, the access token, expiry and openid are written into the SDK instance,
 * and the token that getToken reads back is reported. logout clears that session and releases the
 * SDK resources.
 */
package com.branoro.mall.social.qq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLogin {

    private Tencent tencent;

    private Context appContext;

    /**
     * Callers receive the outcome of login through this interface, and each call is skipped when
     * the callback given to login is null.
     */
    public interface LoginCallback {
        void onLoginComplete(QQToken qqToken);

        void onLoginError(int resultCode, String errorMsg);

        void onLoginCancel();
    }

    public QqLogin(Context context) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        appContext = context.getApplicationContext();
    }

    /**
     * Returns whatever token the SDK instance holds, which is filled in by a successful login.
     */
    public QQToken getToken() {
        return tencent.getQQToken();
    }

    public void login(Activity activity, final LoginCallback callback) {
        IUiListener iUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A null or empty JSON response is reported as error code -1 with an empty
                // message, the same code used for every failure this listener detects itself.
                if (response == null) {
                    if (callback != null) {
                        callback.onLoginError(-1, "");
                    }
                    return;
                }
                JSONObject jsonResponse = (JSONObject) response;
                if (jsonResponse != null && jsonResponse.length() == 0) {
                    if (callback != null) {
                        callback.onLoginError(-1, "");
                    }
                    return;
                }

                /** 登录成功的回调 */
                String accessToken, expiresIn, openId;
                try {
                    // getString throws when a key is absent, and that is reported as a -1 error;
                    // keys that are present but empty are caught by the check below.
                    accessToken = jsonResponse.getString("access_token");
                    expiresIn = jsonResponse.getString("expires_in");
                    openId = jsonResponse.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onLoginError(-1, "");
                    }
                    return;
                }

                if (TextUtils.isEmpty(accessToken) ||
                        TextUtils.isEmpty(expiresIn) ||
                        TextUtils.isEmpty(openId)) {
                    if (callback != null) {
                        callback.onLoginError(-1, "");
                    }
                    return;
                }

                // These must be stored before getToken is called, because onLoginComplete receives
                // the SDK's token object rather than the parsed strings.
                tencent.setAccessToken(accessToken, expiresIn);
                tencent.setOpenId(openId);

                if (callback != null) {
                    callback.onLoginComplete(getToken());
                }
            }

            @Override
            public void onCancel() {
                /** 登录取消的回调 */
                if (callback != null) {
                    callback.onLoginCancel();
                }
            }

            @Override
            public void onError(UiError error) {
                /** 登录失败的回调 */
                if (callback != null) {
                    // Errors raised by the SDK pass on its own code and detail, unlike the -1 used
                    // for bad responses.
                    callback.onLoginError(error.errorCode, error.errorDetail);
                }
            }
        };
        // "all" is the scope string passed to the SDK login, and the listener above receives the
        // result.
        tencent.login(activity, "all", iUiListener);
    }

    public void logout() {
        // Clears the stored token and openid, then releases SDK resources.
        tencent.logout(appContext);
        tencent.releaseResource();
    }
}
