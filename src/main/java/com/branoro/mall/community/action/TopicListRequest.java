/*
 * Loads one page of the topic list from get_topic_list and keeps a local copy for offline reads.
 * parseResponse records the result code and message, then maps each "topicinfolist" entry to a
 * Topic, converting times from seconds to milliseconds. It also stores the "total" count in the
 * page field and decides whether more pages remain. saveResponse writes the page to the database,
 * clearing old posts on the first page, and loadFromCache reads the same page slice back.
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
import com.branoro.mall.community.model.Topic;
import com.branoro.mall.community.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListRequest extends ListDataSource<Topic> {
    public TopicListRequest(Context context, int page, int pageSize, DataSourceListener listener) {
        super(context, page, pageSize, listener);
    }

    @NonNull
    private List<Topic> parseTopicList(JSONArray array) throws JSONException {
        List<Topic> list = new ArrayList<>();
        if (array == null) {
            return list;
        }

        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject obj = array.getJSONObject(i);

            Topic item = new Topic();
            item.id = obj.getLong("lTopicId");
            item.name = JsonUtils.getStringOrNull(obj, "strTopicName");
            item.orderType = obj.optInt("nOrderType");
            item.orderDesc = JsonUtils.getStringOrNull(obj, "strOrderDesc");
            item.desc = JsonUtils.getStringOrNull(obj, "strTopicDesc");
            item.creatorUin = obj.optLong("lCreatorUin");
            // Server times are in seconds and are stored in milliseconds, so 1500000000 becomes
            // 1500000000000. A missing value stays 0.
            item.createTime = obj.optLong("lCreateTime") * 1000;
            item.modifyTime = obj.optLong("lModifyTime") * 1000;
            item.sectionNum = obj.optInt("lTotalSectionNum");
            item.sectionNumToday = obj.optInt("lSectionNumToday");
            item.pictureUrl = JsonUtils.getUrl(obj, "strPictureUrl");
            item.topicUrl = JsonUtils.getStringOrNull(obj, "strTopicUrl");
            list.add(item);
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
            JSONObject dataJson = rootJson.optJSONObject("data");

            items = parseTopicList(dataJson.optJSONArray("topicinfolist"));
            // The page field holds the "total" count from the server, which saveResponse later
            // stores as the topic total.
            page = dataJson.optInt("total");
            // A full page means more may follow: a page size of 20 with 20 topics sets hasMore to
            // true, and 7 topics set it to false.
            hasMore = items != null && items.size() >= getPageSize();
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/get_topic_list");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("pagenum", getPageIndex())
                .addParam("pagesize", getPageSize());
        return request;
    }

    @Override
    protected void saveResponse(String response) {
        AppDatabase database = App.getInstance().getDatabase();

        // Page indexes start at 1. Loading the first page replaces the stored posts, and later
        // pages are appended to them.
        if (getPageIndex() == 1) {
            database.clearPosts();
        }

        database.savePosts(items);
        // Stores the total that parseResponse put in the page field, so loadFromCache can restore
        // it.
        database.setTopicTotalCount(page);
    }

    @Override
    protected boolean loadFromCache() {
        try {
            AppDatabase database = App.getInstance().getDatabase();

            // The first argument is the page size and the second is how many rows come before this
            // page: index 3 with size 20 skips 40 rows.
            items = database.getPosts(
                    getPageSize(), getPageSize() * (getPageIndex() - 1));
            page = database.getTopicTotalCount();
        } catch (Exception e) {
            // Any database exception reports a cache miss; an empty slice still returns true.
            return false;
        }

        return true;
    }
}
