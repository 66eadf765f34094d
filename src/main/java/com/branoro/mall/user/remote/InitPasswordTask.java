/*
 * Sets an initial password for the given mobile, sending it encoded by PasswordEncoder.encode. On
 * success it marks the cached profile as having a password. Only the result code and message are
 * read from the reply. enableLogoutOnError is turned on, so the base class's error-time logout
 * handling applies to this task.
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
import com.branoro.mall.crypto.PasswordEncoder;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InitPasswordTask extends BaseDataSource {

    private final String mobile;
    private final String password;

    public InitPasswordTask(Context context, String mobile, String password,
                            DataSourceListener listener) {
        super(context, listener);

        this.mobile = mobile;
        this.password = password;

        disableCacheWrite();
        enableLogoutOnError();
    }

    @Override
    protected void parseResponse(String result) throws JSONException {
        JSONObject info  = new JSONObject(result);
        int errorCode = JsonUtils.getErrorCode(info);
        String errorMessage = JsonUtils.getErrorMessage(info);
        setResultCode(errorCode);
        setLoadKey(errorMessage);
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/user_auth/init_passwd");

        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("mobile", mobile)
               .addParam("passwd", PasswordEncoder.encode(password));

        return request;
    }

    @Override
    protected void onSuccess() {
        // The base success handling runs first. getUserInfo must return a profile here, since its
        // result is used without a null check.
        super.onSuccess();
        UserInfo userInfo = UserManager.getUserInfo();
        userInfo.hasPassword = true;
        UserManager.saveUserInfo(userInfo);
    }
}
