/*
 * Requests a verification code for a mobile number. It sends the scene name from PayPasswordAction
 * and, when one was entered, the image verification code. Only the reply's code and message are
 * kept for the listener, and nothing is written to the cache.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.user.model.PayPasswordAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过短信发送验证码
 */
public class SendVerifyCodeTask extends BaseDataSource {

    private final String mobile;
    private final String imageVerifyCode;
    /**
     * Must be non-null, as createBaseRequest reads scene.action.
     */
    private final PayPasswordAction scene;

    public SendVerifyCodeTask(Context context, String mobile, String imageVerifyCode,
                              PayPasswordAction scene, DataSourceListener listener) {
        super(context, listener);

        this.mobile = mobile;
        this.imageVerifyCode = imageVerifyCode;
        this.scene = scene;

        disableCacheWrite();
    }

    @Override
    protected void parseResponse(String response) throws JSONException {
        JSONObject info  = new JSONObject(response);
        int returnCode = JsonUtils.getErrorCode(info);
        String returnMessage = JsonUtils.getErrorMessage(info);
        setResultCode(returnCode);
        setLoadKey(returnMessage);
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/next/user_assist/getmobilevc");

        AbsoluteUrlRequest request =  new AbsoluteUrlRequest(url);
        request.addParam("scene", scene.action)
               .addParam("mobile", mobile)
               .addParam("image_verify_code", imageVerifyCode, !TextUtils.isEmpty(imageVerifyCode));

        return request;
    }

}
