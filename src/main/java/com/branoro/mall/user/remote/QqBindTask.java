/*
 * Binds a QQ account to the logged-in user by posting the app id and the QQToken's open id and
 * access token to the bind API. Only the result code and message are read. On success the cached
 * profile, if there is one, gets hasQqBound set and is saved through UserManager.
 * enableLogoutOnError is turned on for error replies.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class QqBindTask extends BaseDataSource {

    /**
     * Must be non-null, because createBaseRequest reads it directly.
     */
    private final QQToken qqToken;

    public QqBindTask(Context context, QQToken qqToken, DataSourceListener listener) {
        super(context, listener);

        this.qqToken = qqToken;

        disableCacheWrite();
        enableLogoutOnError();
    }

    @Override
    protected void parseResponse(String result) throws JSONException {
        JSONObject info = new JSONObject(result);
        int errorCode = JsonUtils.getErrorCode(info);
        String errorMessage = JsonUtils.getErrorMessage(info);
        setResultCode(errorCode);
        setLoadKey(errorMessage);
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/user_auth/bind_qq");

        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("appid", "YOUR_QQ_APP_ID")
               .addParam("openid", qqToken.getOpenId())
               .addParam("accesstoken", qqToken.getAccessToken())
               .addParam("sceneid", 2);

        return request;
    }

    @Override
    protected void onSuccess() {
        // With no profile cached or stored, nothing is recorded locally.
        UserInfo userInfo = UserManager.getUserInfo();
        if (userInfo != null) {
            userInfo.hasQqBound = true;
            UserManager.saveUserInfo(userInfo);
        }
    }

}
