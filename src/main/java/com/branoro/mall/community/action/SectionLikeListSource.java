/*
 * Loads one page of the users who liked a section and maps each user into a Comment. Each request
 * sends the section id with the page index and size. parseResponse puts the total like count in
 * page and the parsed users in items, and sets hasMore by comparing the page's length with the
 * page size.
 */
package com.branoro.mall.community.action;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.ListDataSource;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.model.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户点赞列表
 */
public class SectionLikeListSource extends ListDataSource<Comment> {

    private final long sectionId;

    public SectionLikeListSource(Context context, long sectionId, int pageIndex, int pageSize, DataSourceListener listener) {
        super(context, pageIndex, pageSize, listener);
        this.sectionId = sectionId;
    }

    @NonNull
    private List<Comment> parseLikeUsers(JSONArray jsonArray) throws JSONException {
        List<Comment> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jo = jsonArray.getJSONObject(i);
                Comment comment = new Comment();
                comment.id = jo.optLong("lUin");
                comment.content = JsonUtils.getStringOrNull(jo, "strNickName");
                comment.name = JsonUtils.getStringOrNull(jo, "strHeadImageUrl");
                comment.replyable = jo.optInt("isAdmin") != 0;
                list.add(comment);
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
            // A success reply without "data" is treated as having no like list.
            JSONObject likeList = data != null ? data.optJSONObject("likelist") : null;
            if (likeList != null) {
                // page holds the total like count from lTotalNum, not a page number.
                page = likeList.optInt("lTotalNum");
                items = parseLikeUsers(likeList.optJSONArray("vecLikeUserList"));
            }
            // A full page sets hasMore: more pages may follow.
            hasMore = items != null && items.size() >= getPageSize();
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/get_section_like_list");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        // The page index and size are the values given to the ListDataSource constructor.
        request.addParam("sectionid", sectionId)
                .addParam("pagenum", getPageIndex())
                .addParam("pagesize", getPageSize());
        return request;
    }
}
