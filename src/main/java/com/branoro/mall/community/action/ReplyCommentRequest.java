/*
 * Posts a comment on a section through the comment_section endpoint, optionally addressed to a
 * target id. createBaseRequest sends the section and topic ids and the content, and parseResponse
 * records the result code and message. On success it parses the created comment from
 * "oCommentInfoPo". onSuccess stores that comment against the section in the local database, and a
 * failure with the section-deleted code removes the section locally.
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
import com.branoro.mall.community.model.CommunityComment;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyCommentRequest extends BaseDataSource {
    private final long sectionId;
    private final long topicId;
    private final long toId;
    private final String content;
    /**
     * Null until a successful response with a "data" object is parsed; onSuccess passes it on as
     * it is.
     */
    private CommunityComment comment;

    public ReplyCommentRequest(Context context, long sectionId, long topicId, long toId,
                               String content, DataSourceListener listener) {
        super(context, listener);

        this.sectionId = sectionId;
        this.topicId = topicId;
        this.toId = toId;
        this.content = content;
        disableCacheWrite();
        enableLogoutOnError();
    }

    public long getTopicId() {
        return topicId;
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

            if (dataJson != null) {
                // optJSONObject yields null when "oCommentInfoPo" is missing;
                // TopicJsonParser.parseComment receives that value unchanged.
                comment = TopicJsonParser.parseComment(dataJson.optJSONObject("oCommentInfoPo"));
            }
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/comment_section");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("sectionid", sectionId)
                .addParam("topicid", topicId)
                .addParam("toid", toId, toId != 0L)
                .addParam("content", content);
        return request;
    }

    public long getSectionId() {
        return sectionId;
    }

    @Override
    protected void onResultFailed(int code) {
        // Base failure handling runs for every code before the section-specific cleanup.
        super.onResultFailed(code);

        final int CODE_SECTION_DELETED = 549916696;

        // Only this code removes the local section for the (sectionId, topicId) pair.
        if (code == CODE_SECTION_DELETED) {
            App.getInstance().getDatabase().removeSection(sectionId, topicId);
        }
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();

        // The comment parsed in parseResponse is stored under this section id.
        App.getInstance().getDatabase().saveSectionUser(sectionId, comment);
    }
}
