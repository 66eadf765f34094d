/*
 * Fetches the server's time with a GET request and keeps the "servertime" value as a long, which
 * getServerTime returns once a response has been parsed.
 */
package com.branoro.mall.base.datasource;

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
 * 获取服务器时间
 */
public class ServerTimeRequest extends BaseDataSource {
    private long serverTime;

    public ServerTimeRequest(Context context, DataSourceListener listener) {
        super(context, listener);
        // Called in the constructor, so it applies before this object issues any request.
        disableCacheWrite();
    }

    public long getServerTime() {
        return serverTime;
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        final int errorCode = JsonUtils.getErrorCode(object);
        final String errorMessage = JsonUtils.getErrorMessage(object);
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // optLong gives 0 when the key is missing or not numeric, so 0 means no usable time; the
        // value is stored even when the error code is nonzero.
        serverTime = object.optLong("servertime");
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/app_index/get_server_time");
        return new GetRequest(url);
    }
}
