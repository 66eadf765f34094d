/*
 * Loads one page of comments for a section and, when that page is the first, stores the comments
 * and the total count in the section's database record. parseResponse sets page to the reply's
 * total record count and items to the parsed comments, and onSuccess reads both back through
 * getPage and getItems. The request sends only the section id and the paging values. The topic id
 * is used for the database lookup and for any new Section record.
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
import com.branoro.mall.community.model.CommunityComment;
import com.branoro.mall.community.model.Section;
import com.branoro.mall.community.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class SectionCommentListSource extends ListDataSource<CommunityComment> {

    private final long topicId;
    private final long sectionId;

    public SectionCommentListSource(Context context, long topicId, long sectionId, int pageIndex, int pageSize, DataSourceListener listener) {
        super(context, pageIndex, pageSize, listener);
        this.topicId = topicId;
        this.sectionId = sectionId;
    }

    @NonNull
    private List<CommunityComment> parseComments(JSONArray jsonArray) throws JSONException {
        List<CommunityComment> comments = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                comments.add(TopicJsonParser.parseComment(jsonArray.getJSONObject(i)));
            }
        }
        return comments;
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
            if (data != null) {
                // page holds the server's total comment count, not a page number.
                page = data.optInt("nTotalRecords");
                items = parseComments(data.optJSONArray("vecCommentInfoList"));

            }
            // More may follow when this page holds at least as many items as the size returned by
            // getPageSize(); a short page means there is no more.
            hasMore = items != null && items.size() >= getPageSize();
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/get_comment_list");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("sectionid", sectionId)
                .addParam("pagenum", getPageIndex())
                .addParam("pagesize", getPageSize());
        return request;
    }

    @Override
    protected void onResultFailed(int resultCode) {
        // For one specific result code, all stored data for this section is deleted once the base
        // class has handled the failure.
        super.onResultFailed(resultCode);
        if (resultCode == 549916696) {
            App.getInstance().getDatabase().deleteSectionAll(sectionId);
        }
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        // Only the first page overwrites the stored replies, so loading later pages never replaces
        // them. A section missing from the database is created with just its two ids before it is
        // saved.
        if (getPageIndex() == 1) {
            AppDatabase db = App.getInstance().getDatabase();
            Section section = db.getSection(sectionId, topicId);
            if (section == null) {
                section = new Section();
                section.id = sectionId;
                section.topicId = topicId;
            }
            // pictureTotal receives the total comment count that parseResponse put into page.
            section.pictureTotal = getPage();
            section.replies = getItems();
            db.updateSection(section);
        }
    }
}
