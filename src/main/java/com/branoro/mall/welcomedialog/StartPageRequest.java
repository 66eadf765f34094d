/*
 * Loads the start-page settings from the shop API and turns the JSON reply into a StartPageInfo
 * tree. The base data source sends the request built by createBaseRequest and hands the body to
 * parseResponse, which records the result code and message before parsing. Each parse helper
 * returns null for an absent or empty object, so callers check each payload for null. getInfo
 * exposes the result afterwards.
 */
package com.branoro.mall.welcomedialog;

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
 * 获取启动首页的信息
 */
public class StartPageRequest extends BaseDataSource {
    /**
     * Result of the last parseResponse; null before any response arrives and when the reply body
     * is an empty object.
     */
    private StartPageInfo info;

    public StartPageRequest(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    @NonNull
    @Override protected Request2 createBaseRequest() {
        // The path becomes an absolute URL, and the only extra parameter is platform=android.
        String url = UrlUtils.buildApiUrl("/shop_app/start_page/get_start_page_info");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("platform", "android");
        return request;
    }

    @Override protected void parseResponse(String result) throws JSONException {
        JSONObject resultObj = new JSONObject(result);
        int code = JsonUtils.getErrorCode(resultObj);
        String message = JsonUtils.getErrorMessage(resultObj);
        setResultCode(code);
        setLoadKey(message);
        // The settings are read from the root object itself, and parsing happens whether or not
        // the code marks an error.
        info = parseStartPageInfo(resultObj);
    }

    private StartPageInfo parseStartPageInfo(JSONObject obj) {
        // optInt and optString fall back to 0 and the empty string for missing keys. An absent
        // frequency therefore reads as 0, which the manager treats as switched off.
        if (obj != null && obj.length() > 0) {
            StartPageInfo info = new StartPageInfo();
            info.activityFrequency = obj.optInt("activity_frequency");
            info.couponFrequency = obj.optInt("coupon_frequency");
            info.updateFrequency = obj.optInt("update_frequency");
            info.activityFrequencyPeriod = obj.optString("activity_frequency_period");
            info.couponFrequencyPeriod = obj.optString("coupon_frequency_period");
            info.updateFrequencyPeriod = obj.optString("update_frequency_period");
            // The payload keys differ from the field names: activityInfo, coupon and version.
            info.activityInfo = parseActivityInfo(obj.optJSONObject("activityInfo"));
            info.couponInfo = parseCouponInfo(obj.optJSONObject("coupon"));
            info.updateInfo = parseUpdateInfo(obj.optJSONObject("version"));
            return info;
        }
        return null;
    }

    private ActivityInfo parseActivityInfo(JSONObject obj) {
        // Missing times become empty strings, which the manager's date parsing rejects, so such an
        // activity is never shown.
        if (obj != null && obj.length() > 0) {
            ActivityInfo info = new ActivityInfo();
            info.startTime = obj.optString("activity_start_time");
            info.endTime = obj.optString("activity_end_time");
            info.picUrl = JsonUtils.getUrl(obj, "activity_pic");
            info.link = obj.optString("activity_link");
            return info;
        }
        return null;
    }

    private CouponInfo parseCouponInfo(JSONObject obj) {
        if (obj != null && obj.length() > 0) {
            CouponInfo info = new CouponInfo();
            info.amount = obj.optString("coupon_amount");
            // Missing ids read as 0 through optLong; oid is later used both as the claim id and as
            // a preference key.
            info.bid = obj.optLong("coupon_bid");
            info.colorType = obj.optInt("coupon_color_type");
            info.name = obj.optString("coupon_name");
            info.oid = obj.optLong("coupon_oid");
            info.text = obj.optString("coupon_text");
            info.useThreshold = obj.optString("coupon_use_threshold");
            info.startTime = obj.optString("coupon_start_time");
            info.endTime = obj.optString("coupon_end_time");
            info.method = obj.optInt("coupon_method");
            return info;
        }
        return null;
    }

    private UpdateInfo parseUpdateInfo(JSONObject obj) {
        if (obj != null && obj.length() > 0) {
            UpdateInfo info = new UpdateInfo();
            info.address = obj.optString("addr");
            // Any nonzero force value, not just 1, marks the update as forced.
            info.forceUpdate = obj.optInt("force") != 0;
            info.updateText = obj.optString("update_text");
            info.message = obj.optString("msg");
            info.version = obj.optString("version");
            return info;
        }
        return null;
    }

    public StartPageInfo getInfo() {
        return info;
    }
}
