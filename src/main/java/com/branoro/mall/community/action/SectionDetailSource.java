/*
 * Fetches a single section by its section and topic ids, or reads it from the local database when
 * the cache is used. parseResponse builds topic fields from sectionlistinfo and parses the first
 * entry of vecSectionInfoList into a Section. It then copies the topic id, name, description and
 * URL onto that section. Parsing, cache loading, saving and getSection all share the section
 * field, and getSection replaces a null value with an empty Section.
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
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.db.AppDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图贴详情
 */
public class SectionDetailSource extends BaseDataSource {

    private long topicId;
    private long sectionId;
    private Section section;

    public SectionDetailSource(Context context, long topicId, long sectionId, DataSourceListener listener) {
        super(context, listener);
        this.topicId = topicId;
        this.sectionId = sectionId;
    }

    /**
     * Returns null for a missing or empty array; otherwise only the first element is parsed, by
     * the same parser the list sources use.
     */
    private Section parseSection(JSONArray sectionInfos) throws JSONException {
        if (sectionInfos == null || sectionInfos.length() < 1) {
            return null;
        }
        JSONObject jsonObject = sectionInfos.getJSONObject(0);
        Section section = TopicJsonParser.parseTopic(jsonObject);
        return section;
    }

    /**
     * Never returns null, so callers get an empty Section when neither the network nor the cache
     * produced one.
     */
    public Section getSection() {
        if (section == null) {
            section = new Section();
        }
        return section;
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        JSONObject body = new JSONObject(json);
        int errorCode = JsonUtils.getErrorCode(body);
        String errorMessage = JsonUtils.getErrorMessage(body);
        setResultCode(errorCode);
        setLoadKey(errorMessage);
        if (!hasError()) {
            JSONObject data = body.optJSONObject("data");
            // A success reply without "data" leaves the section unset.
            JSONObject listJo = data != null ? data.optJSONObject("sectionlistinfo") : null;
            if (listJo != null) {
                Topic topic = new Topic();
                topic.id = listJo.optLong("lTopicId");
                topic.name = JsonUtils.getStringOrNull(listJo, "strTopicName");
                topic.desc = JsonUtils.getStringOrNull(listJo, "strTopicDesc");
                topic.topicUrl = JsonUtils.getStringOrNull(listJo, "strTopicUrl");
                // If parsing yields null, section stays null and no topic fields are copied onto
                // it.
                section = parseSection(listJo.optJSONArray("vecSectionInfoList"));
                if (section != null) {
                    section.topicId = topic.id;
                    section.topicName = topic.name;
                    section.extra = topic.desc;
                    section.topicUrl = topic.topicUrl;
                }
            }

        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/get_section_list");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        // pagenum 1 with pagesize 1 asks the list endpoint for exactly one section, identified by
        // both ids.
        request.addParam("sectionid", sectionId)
                .addParam("topicid", topicId)
                .addParam("pagenum", 1)
                .addParam("pagesize", 1)
                .addParam("operationtype", 0);
        return request;
    }

    @Override
    protected void saveResponse(String stream) {
        // Ignores the raw response string and passes the parsed section field, which is null when
        // parsing found none, to the database with true.
        App.getInstance().getDatabase().deleteSection(section, true);
    }

    @Override
    protected void onResultFailed(int resultCode) {
        super.onResultFailed(resultCode);
        // For one specific result code, the section is removed from the database by its section
        // and topic ids.
        if (resultCode == 549916696) {
            App.getInstance().getDatabase().removeSection(sectionId, topicId);
        }
    }

    @Override
    protected boolean loadFromCache() {
        // Returns false only when the lookup throws; otherwise it returns true and section holds
        // whatever the database returned, which getSection turns into an empty Section if it is
        // null.
        try {
            AppDatabase db = App.getInstance().getDatabase();
            section = db.getSection(sectionId, topicId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
