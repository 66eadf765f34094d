/*
 * Sends a like or unlike for a section and, on success, updates the local copy from the section
 * returned in the reply. The like flag selects operatetype 1 for a like and 2 for an unlike.
 * parseResponse parses the returned section and tags it with the topic id. onSuccess sets the
 * section's top field to the like flag and then hands the section to the database. Cache writes
 * are off and errors trigger logout handling.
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
import com.branoro.mall.community.parser.TopicJsonParser;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.db.AppDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主贴点赞请求
 */
public class SectionLikeSource extends BaseDataSource {

    private final long sectionId;
    private final long topicId;
    private final boolean like;
    private Section section;

    public SectionLikeSource(Context context, long sectionId, long topicId, boolean like, DataSourceListener listener) {
        super(context, listener);
        this.sectionId = sectionId;
        this.topicId = topicId;
        this.like = like;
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
        // section is parsed only when the result code shows no error; otherwise it stays null and
        // onSuccess skips the database.
        if (!hasError()) {
            section = TopicJsonParser.parseTopic(body.optJSONObject("data"));
            section.topicId = topicId;
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/operate_user_like");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("sectionid", sectionId)
                .addParam("topicid", topicId)
                .addParam("operatetype", like ? 1 : 2);
        return request;
    }

    @Override
    protected void onResultFailed(int resultCode) {
        super.onResultFailed(resultCode);
        // For one specific result code, the section is dropped from the local database by its two
        // ids.
        if (resultCode == 549916696) {
            App.getInstance().getDatabase().removeSection(sectionId, topicId);
        }

    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        if (section != null) {
            AppDatabase db = App.getInstance().getDatabase();
            // top carries the new like state: true after a like, false after an unlike.
            section.top = like;
            db.removeSectionEntries(section);
        }
    }
}
