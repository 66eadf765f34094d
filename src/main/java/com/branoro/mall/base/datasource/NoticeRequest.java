/*
 * Fetches the current notice with a GET request and, when the reply has a "notice" object, stores
 * it in a Coupon. The content goes in code, the background color in description and the link in
 * title, while the online and offline values go in startTime and endTime. getNotice returns that
 * object, or null when no notice has been parsed.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.Coupon;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取公告信息
 */
public class NoticeRequest extends BaseDataSource {
    private Coupon notice;

    public NoticeRequest(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    /**
     * Null until a response with a "notice" object has been parsed.
     */
    public Coupon getNotice() {
        return notice;
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        final int errorCode = JsonUtils.getErrorCode(object);
        final String errorMessage = JsonUtils.getErrorMessage(object);
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // Without a "notice" object, any previously parsed notice is kept; nothing resets it to
        // null.
        object = object.optJSONObject("notice");
        if (object != null) {
            notice = new Coupon();
            notice.code = JsonUtils.getStringOrNull(object, "content");
            notice.description = JsonUtils.getStringOrNull(object, "background_color");
            notice.title = JsonUtils.getStringOrNull(object, "link");
            notice.startTime = JsonUtils.getDateMillisDefault(object, "online");
            notice.endTime = JsonUtils.getDateMillisDefault(object, "offline");
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/common/notice");
        return new GetRequest(url);
    }
}
