/*
 * Fetches the user-info endpoint with a GET request and keeps only the reply's code and message.
 * UserManager.checkLoginState uses it as a server-side check of the stored session, reporting true
 * when this task records no error. The profile data in the reply is not parsed.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoTask extends BaseDataSource {

    public UserInfoTask(Context context, DataSourceListener listener) {
        super(context, listener);

        disableCacheWrite();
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
        String url = UrlUtils.buildApiUrl("/midea_app/user_center/get_user_info");
        return new GetRequest(url);
    }

}
