/*
 * Claims the coupon identified by obtainId through a single GET request. setObtainId must come
 * before createBaseRequest, which sends the id as the only parameter. The reply is reduced to its
 * result code and message, and no data is kept.
 */
package com.branoro.mall.product.detail;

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

/**
 * 领取某优惠券。
 */
public class UserCouponRequest extends BaseDataSource {
    /**
     * Defaults to 0, which is what gets sent if setObtainId was never called.
     */
    private long obtainId;

    public UserCouponRequest(Context context, DataSourceListener listener) {
        super(context, listener);
        disableCacheWrite();
        enableLogoutOnError();
    }

    public void setObtainId(long obtainId) {
        this.obtainId = obtainId;
    }

    @Override
    protected void parseResponse(String responseText) throws JSONException {
        JSONObject obj = new JSONObject(responseText);
        int errorCode = JsonUtils.getErrorCode(obj);
        String message = JsonUtils.getErrorMessage(obj);
        // The outcome reaches the listener only through this result code and the message stored
        // next.
        setResultCode(errorCode);
        setLoadKey(message);
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/coupon/get_user_coupon");
        GetRequest request = new GetRequest(url);
        request.addParam("obtainId", obtainId);
        return request;
    }
}
