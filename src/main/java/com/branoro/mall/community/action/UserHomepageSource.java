/*
 * Loads pages of one user's sections and keeps a copy in the local database, keyed by user id. The
 * request sends the queried user id with the page index and size. parseResponse fills items and
 * puts the total count in page. On page one, saveResponse clears the stored list before saving,
 * and it saves every page. loadFromCache reads the stored sections back.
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
import com.branoro.mall.community.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户帖子列表
 */
public class UserHomepageSource extends ListDataSource<Section> {

    private final long userId;

    public UserHomepageSource(Context context, long userId, int pageIndex, int pageSize, DataSourceListener listener) {
        super(context, pageIndex, pageSize, listener);
        this.userId = userId;
    }

    @NonNull
    private List<Section> parseSections(JSONArray jsonArray) throws JSONException {
        List<Section> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                Section section = TopicJsonParser.parseTopic(jsonArray.getJSONObject(i));
                list.add(section);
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
            // getJSONObject throws JSONException when data is missing, whereas the other sources
            // use optJSONObject and tolerate a missing data object.
            JSONObject data = body.getJSONObject("data");
            JSONObject jo = data.optJSONObject("sectionlist");
            if (jo != null) {
                items = parseSections(jo.optJSONArray("vecSectionList"));
                // page holds the user's total section count from nTotalRecords, not a page number.
                page = jo.optInt("nTotalRecords");
            }
            hasMore = items != null && items.size() >= getPageSize();
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/get_user_homepage");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("queryuin", userId)
                .addParam("pagenum", getPageIndex())
                .addParam("pagesize", getPageSize());
        return request;
    }

    @Override
    protected void saveResponse(String stream) {
        AppDatabase db = App.getInstance().getDatabase();
        // Only page one clears the user's stored sections first; later pages are saved on top of
        // what is already stored.
        if (getPageIndex() == 1) {
            db.deleteUserSections(userId);
        }
        db.saveUserSections(items);
    }

    @Override
    protected boolean loadFromCache() {
        // Returns false only when the lookup throws; an empty result still returns true.
        try {
            AppDatabase db = App.getInstance().getDatabase();
            // hasMore is not set here, unlike the topic list cache load.
            items = db.getUserSections(userId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
