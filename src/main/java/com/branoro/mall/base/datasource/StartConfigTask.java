/*
 * Fetches the app's start configuration and copies the fields of its data object into a
 * StartConfig, which callers read through getStartConfig.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.data.StartConfig;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StartConfigTask extends BaseDataSource {
    private StartConfig startConfig;

    public StartConfigTask(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    public StartConfig getStartConfig() {
        return startConfig;
    }

    @Override
    protected void parseResponse(String jsonText) throws JSONException {
        JSONObject json = new JSONObject(jsonText);
        int errorCode = JsonUtils.getErrorCode(json);
        String errorMessage = JsonUtils.getErrorMessage(json);

        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // On a server error startConfig is not replaced, so it stays null on a fresh task.
        if (hasError()) {
            return;
        }

        // getJSONObject throws when data is missing or not an object, so the exception reaches the
        // caller and startConfig stays unset.
        JSONObject jsonObject = json.getJSONObject("data");
        startConfig = new StartConfig();
        if (jsonObject != null) {
            // Strings go through JsonUtils.getStringOrNull. showTime and the begin and end times
            // fall back to 0 when absent, so a 0 here cannot be told apart from a missing value.
            startConfig.picUrl = JsonUtils.getStringOrNull(jsonObject, "start_pic");
            startConfig.showTime = jsonObject.optInt("start_show_time");
            startConfig.link = JsonUtils.getStringOrNull(jsonObject, "start_pic_link");
            startConfig.beginTime = jsonObject.optLong("start_begin_time");
            startConfig.endTime = jsonObject.optLong("start_end_time");
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/shop_app/app_index/get_start_config");
        return new AbsoluteUrlRequest(url);
    }
}
