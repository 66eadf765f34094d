/*
 * Reports a section with a reason code and optional text; nothing is parsed beyond the result code
 * and message. The request carries the section id, topic id and the reason's code. For one
 * specific result code, onResultFailed removes the section from the database. Responses are not
 * cached, and errors trigger logout handling.
 */
package com.branoro.mall.community.action;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.model.ReportReason;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报图贴
 */
public class SectionReportSource extends BaseDataSource {
    private final long sectionId;
    private final long topicId;
    /**
     * Must not be null: createBaseRequest reads its code field.
     */
    private final ReportReason report;
    private final String reportInfo;


    public SectionReportSource(Context context, long sectionId, long topicId, ReportReason report, String info, DataSourceListener listener) {
        super(context, listener);
        this.sectionId = sectionId;
        this.topicId = topicId;
        this.report = report;
        this.reportInfo = info;
        disableCacheWrite();
        enableLogoutOnError();
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        JSONObject body = new JSONObject(json);

        int errorCode = JsonUtils.getErrorCode(body);
        String errorMessage = JsonUtils.getErrorMessage(body);
        setResultCode(errorCode);
        setLoadKey(errorMessage);
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/report_section");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        // The flag passed with reportinfo is true only when the text is neither null nor empty, as
        // TextUtils.isEmpty returns true for both.
        request.addParam("sectionid", sectionId)
                .addParam("topicid", topicId)
                .addParam("reporttype", report.code)
                .addParam("reportinfo", reportInfo, !TextUtils.isEmpty(reportInfo));
        return request;
    }

    @Override
    protected void onResultFailed(int resultCode) {
        super.onResultFailed(resultCode);
        if (resultCode == 549916696) {
            App.getInstance().getDatabase().removeSection(sectionId, topicId);
        }
    }
}
