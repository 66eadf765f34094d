/*
 * Reports one share of a section and reads back a share count, which is stored in the database
 * only when it is nonzero. parseResponse reads data as an int whatever the result code, and
 * onSuccess writes that count. For one specific failure code, all stored data for the section is
 * deleted. Cache writes are turned off.
 */
package com.branoro.mall.community.action;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告主贴的分享次数
 */
public class SectionShareCountSource extends BaseDataSource {
    private final long sectionId;
    private int shareCount;

    public SectionShareCountSource(Context context, long sectionId, DataSourceListener listener) {
        super(context, listener);
        disableCacheWrite();
        this.sectionId = sectionId;
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        JSONObject body = new JSONObject(json);
        int errorCode = JsonUtils.getErrorCode(body);
        String errorMessage = JsonUtils.getErrorMessage(body);
        setResultCode(errorCode);
        setLoadKey(errorMessage);
        // optInt gives 0 when data is missing or not numeric, and a count of 0 is never saved.
        shareCount = body.optInt("data");

    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/share_count");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("sectionid", sectionId);
        return request;
    }

    @Override
    protected void onResultFailed(int resultCode) {
        super.onResultFailed(resultCode);
        if (resultCode == 549916696) {
            App.getInstance().getDatabase().deleteSectionAll(sectionId);
        }
    }


    @Override
    protected void onSuccess() {
        super.onSuccess();
        // Skipping zero means a reply without a count leaves the stored value unchanged.
        if (shareCount != 0) {
            App.getInstance().getDatabase().setSectionCount(sectionId, shareCount);
        }
    }
}
