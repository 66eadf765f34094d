/*
 * Loads pages of a topic's sections and caches them per topic. parseResponse first builds the
 * Topic from sectionlistinfo, then parses each section and copies the topic's id, name,
 * description and URL onto it, so topic must be set before parseSections runs. On page one,
 * saveResponse clears the topic's stored sections before saving, and loadFromCache restores both
 * the topic and its sections. operationType selects the request mode, and the first section time
 * is flagged for sending only in mode 1.
 */
package com.branoro.mall.community.action;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.ListDataSource;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.parser.TopicJsonParser;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有帖列表请求
 */
public class TopicSectionListSource extends ListDataSource<Section> {

    private final long topicId;
    /**
     * Divided by 1000 before it is sent, with integer division: 1500000 becomes 1500 and 1999
     * becomes 1.
     */
    private long firstSectionTime;
    private final int operationType;
    private Topic topic;

    public TopicSectionListSource(Context context, long topicId, int type, long firstTime, int pageIndex, int pageSize, DataSourceListener listener) {
        super(context, pageIndex, pageSize, listener);
        this.topicId = topicId;
        operationType = type;
        firstSectionTime = firstTime;
    }

    @NonNull
    private List<Section> parseSections(JSONArray sectionInfos) throws JSONException {
        List<Section> list = new ArrayList<>();
        if (sectionInfos != null) {
            for (int i = 0; i < sectionInfos.length(); ++i) {
                JSONObject jsonObject = sectionInfos.getJSONObject(i);
                Section section = TopicJsonParser.parseTopic(jsonObject);
                if (section != null) {
                    section.topicId = topic.id;
                    section.topicName = topic.name;
                    section.extra = topic.desc;
                    section.topicUrl = topic.topicUrl;
                    list.add(section);
                }
            }
        }
        return list;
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
            JSONObject listJo = data.optJSONObject("sectionlistinfo");
            if (listJo != null) {
                topic = new Topic();
                topic.id = listJo.optLong("lTopicId");
                topic.name = JsonUtils.getStringOrNull(listJo, "strTopicName");
                topic.desc = JsonUtils.getStringOrNull(listJo, "strTopicDesc");
                topic.topicUrl = JsonUtils.getStringOrNull(listJo, "strTopicUrl");
                topic.sectionNumToday = listJo.optInt("lSectionNumToday");
                topic.sectionNum = listJo.optInt("nTotalRecords");

                // page holds the topic's total section count rather than a page number.
                page = topic.sectionNum;
                items = parseSections(listJo.optJSONArray("vecSectionInfoList"));

            }
            hasMore = items != null && items.size() >= getPageSize();
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/get_section_list");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("topicid", topicId)
                .addParam("pagenum", getPageIndex())
                .addParam("pagesize", getPageSize())
                .addParam("operationtype", operationType)
                .addParam("firstsectiontime", firstSectionTime / 1000, operationType == 1);
        return request;
    }

    @Override
    protected void saveResponse(String stream) {
        AppDatabase db = App.getInstance().getDatabase();
        // Only the first page clears the topic's stored sections, so later pages are saved
        // alongside the earlier ones instead of replacing them.
        if (getPageIndex() == 1) {
            db.deleteTopicSections(topicId);
        }
        db.saveTopicSections(items);
    }

    @Override
    protected boolean loadFromCache() {
        try {
            AppDatabase db = App.getInstance().getDatabase();
            topic = db.getPost(topicId);
            items = db.getSections(topicId);
            // A cache load always reports that more may follow, so load-more still asks for the
            // next page.
            hasMore = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @NonNull
    public Topic getTopic() {
        if (topic == null) {
            topic = new Topic();
            topic.id = topicId;
        }
        return topic;
    }
}
