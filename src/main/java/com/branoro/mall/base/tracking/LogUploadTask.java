/*
 * Data source that posts one batch of encoded tracking logs to the log API and records the
 * server's error code as its result. The payload goes out as the "logdata" parameter of a request
 * built against the API URL.
 */
package com.branoro.mall.base.tracking;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传日志
 *
 */
public class LogUploadTask extends BaseDataSource {
    private String logData;

    public LogUploadTask(Context context, String logData, DataSourceListener listener) {
        super(context, listener);
        this.logData = logData;
        // Responses of this upload are not written to the cache.
        disableCacheWrite();
    }

    @Override
    protected void parseResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // The code read from the response JSON becomes the task's result code.
        int result = JsonUtils.getErrorCode(jsonObject);
        setResultCode(result);
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/common/log/app");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("logdata", logData);
        return request;
    }
}
