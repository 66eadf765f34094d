/*
 * Loads one page of the hot section list from get_hot_section_list, always asking for order type
 * 0. parseResponse records the result code and message, then turns each entry of "vecSectionList"
 * into a Section. It also copies the entry's topic id, name and URL into that Section, and works
 * out whether more pages remain. saveResponse stores the parsed sections in the local database.
 * loadFromCache fills the list from the stored hot sections instead of the network.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSectionListRequest extends ListDataSource<Section> {
    public HotSectionListRequest(Context context, int page, int pageSize, DataSourceListener listener) {
        super(context, page, pageSize, listener);
    }

    @NonNull
    private List<Section> parseSectionList(JSONArray array) throws JSONException {
        List<Section> list = new ArrayList<>();

        if (array != null) {
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject obj = array.getJSONObject(i);

                // TopicJsonParser builds the section body; the topic fields are then read from the
                // same entry, because each hot section can belong to a different topic.
                Section item = TopicJsonParser.parseTopic(obj);
                item.topicId = obj.getLong("lTopicId");
                item.topicName = JsonUtils.getStringOrNull(obj, "strTopicName");
                item.topicUrl = JsonUtils.getStringOrNull(obj, "strTopicUrl");
                list.add(item);
            }
        }

        return list;
    }

    @Override
    protected void parseResponse(String response) throws JSONException {
        JSONObject rootJson = new JSONObject(response);

        int code = JsonUtils.getErrorCode(rootJson);
        String info = JsonUtils.getErrorMessage(rootJson);

        setResultCode(code);
        setLoadKey(info);

        if (!hasError()) {
            // getJSONObject throws when "data" is missing, while a missing "sectionlist" only
            // leaves retJson null.
            JSONObject retJson = rootJson.getJSONObject("data").optJSONObject("sectionlist");

            if (retJson != null) {
                items = parseSectionList(retJson.optJSONArray("vecSectionList"));
                // The page field receives the record total from "nTotalRecords", not a page
                // number.
                page = retJson.optInt("nTotalRecords");
            }

            // More pages are assumed when a full page came back: with a page size of 20, 20 items
            // set hasMore to true and 12 set it to false. If "sectionlist" was missing, items
            // keeps its earlier value.
            hasMore = items != null && items.size() >= getPageSize();
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/get_hot_section_list");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("pagenum", getPageIndex())
                .addParam("pagesize", getPageSize())
                .addParam("ordertype", 0);
        return request;
    }

    @Override
    protected void saveResponse(String response) {
        // The raw response string is not used; the parsed items are stored instead.
        App.getInstance().getDatabase().saveSections(items);
    }

    @Override
    protected boolean loadFromCache() {
        // Any exception from the database reports a cache miss. An empty result still counts as a
        // hit and returns true.
        try {
            items = App.getInstance().getDatabase().getHotSections();
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
