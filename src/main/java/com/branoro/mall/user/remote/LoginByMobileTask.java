/*
 * Logs in with a mobile number and a code sent as verifycode through the create-member-by-mobile
 * API, which yields a session and a profile. parseResponse records the code and message, then on
 * success parses both from the data object. onSuccess hands them to UserManager.onLoginSuccess,
 * which stores the session and syncs the cookies.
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
import com.branoro.mall.user.data.UserJsonParser;
import com.branoro.mall.user.model.Session;
import com.branoro.mall.user.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByMobileTask extends BaseDataSource {

    private final String mobile;
    private final String password;

    /**
     * Both stay null until a reply with a non-error code is parsed.
     */
    private UserInfo userInfo;
    private Session session;

    public LoginByMobileTask(Context context, String mobile, String password,
                             DataSourceListener listener) {
        super(context, listener);

        this.mobile = mobile;
        this.password = password;

        disableCacheWrite();
    }

    public Session getSession() {
        return session;
    }

    @Override
    protected void parseResponse(String result) throws JSONException {
        JSONObject info  = new JSONObject(result);
        int errorCode = JsonUtils.getErrorCode(info);
        String errorMessage = JsonUtils.getErrorMessage(info);
        setResultCode(errorCode);
        setLoadKey(errorMessage);
        // Session and profile are parsed only when the code just recorded is not an error.
        if (!hasError()) {
            JSONObject jo = info.optJSONObject("data");
            if (jo != null) {
                session = UserJsonParser.parseSession(jo);
                // Whatever parseUserInfo returns for a missing oUserInfo is passed on.
                // onLoginSuccess handles a null profile or an empty mobile by clearing the stored
                // profile.
                userInfo = UserJsonParser.parseUserInfo(jo.optJSONObject("oUserInfo"));
            }
            // Thrown because onLoginSuccess dereferences the session, so a success code with no
            // session becomes a parse failure.
            if (session == null) {
                throw new JSONException("unable to parse login data.");
            }
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/user_auth/create_member_by_mobile");

        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("mobile", mobile)
               .addParam("verifycode", password)
               .addParam("resptype", 1)
               .addParam("sceneid", 2);

        return request;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        UserManager.onLoginSuccess(appContext, session, userInfo);
    }

}
