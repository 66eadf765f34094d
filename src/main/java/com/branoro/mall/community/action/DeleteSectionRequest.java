/*
 * Deletes a section through the delete_section endpoint and then updates the local cache and
 * counters. The request sends the section and topic ids, and parseResponse records only the result
 * code and message. On success the cached section is read, removed, and used to decide which topic
 * counters to decrement, and the community user's section total is lowered. A failure carrying the
 * section-deleted code also removes the local section.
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
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.db.AppDatabase;
import com.branoro.mall.util2.CalendarUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSectionRequest extends BaseDataSource {
    private final long sectionId;
    private final long topicId;

    public DeleteSectionRequest(Context context, long sectionId, long topicId, DataSourceListener listener) {
        super(context, listener);
        disableCacheWrite();
        enableLogoutOnError();

        this.sectionId = sectionId;
        this.topicId = topicId;
    }

    @Override
    protected void parseResponse(String response) throws JSONException {
        JSONObject rootJson = new JSONObject(response);

        int code = JsonUtils.getErrorCode(rootJson);
        String info = JsonUtils.getErrorMessage(rootJson);

        setResultCode(code);
        setLoadKey(info);
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/delete_section");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("sectionid", sectionId)
                .addParam("topicid", topicId);
        return request;
    }

    @Override
    protected void onResultFailed(int code) {
        // Base failure handling runs for every code before the section-specific cleanup.
        super.onResultFailed(code);

        final int CODE_SECTION_DELETED = 549916696;

        // With this code the local section for this (sectionId, topicId) pair is removed; other
        // failure codes keep it.
        if (code == CODE_SECTION_DELETED) {
            App.getInstance().getDatabase().removeSection(sectionId, topicId);
        }
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();

        AppDatabase database = App.getInstance().getDatabase();

        // Read before removal, because the record is no longer available afterwards. The section
        // may be missing from the local cache.
        Section section = database.getSection(sectionId, topicId);
        database.removeSection(sectionId, topicId);

        Topic topic = database.getPost(topicId);
        // Counters change only when the topic is cached locally; if it is not, only the section
        // removal and the user total apply.
        if (topic != null) {
            // Today's counter drops only when the cached section was found and
            // CalendarUtils.isToday accepts its viewCount value; a section missing from the cache
            // never lowers it.
            if (section != null && CalendarUtils.isToday(section.viewCount)) {
                --topic.sectionNumToday;
            }

            // The total always drops for a cached topic, even when the section itself was not in
            // the cache.
            --topic.sectionNum;
            database.savePost(topic);
        }

        CommentInfo config = App.getInstance().getCommunityManager().getConfig();
        // When no community config is loaded, the user's section total is left alone instead of
        // being created.
        if (config != null) {
            --config.sectionTotal;
            database.saveCommunityUser(config);
        }
    }
}
