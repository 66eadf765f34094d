/*
 * Deletes one comment from a section through the delete_comment endpoint, sending the section,
 * topic and comment ids. parseResponse only records the result code and message; the response
 * carries nothing else that is read. On success the local database records the section and comment
 * pair through saveSectionFlag, and a failure with the section-deleted code drops the whole
 * section from the local cache.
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

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCommentRequest extends BaseDataSource {
    private final long sectionId;
    private final long topicId;
    private final long commentId;

    public DeleteCommentRequest(Context context, long sectionId, long topicId, long commentId, DataSourceListener listener) {
        super(context, listener);

        this.sectionId = sectionId;
        this.topicId = topicId;
        this.commentId = commentId;
        disableCacheWrite();
        enableLogoutOnError();
    }

    /**
     * Returns the topic id given to the constructor, so a listener holding this request can tell
     * which topic the result belongs to.
     */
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
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/community/app_community/delete_comment");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("sectionid", sectionId)
                .addParam("topicid", topicId)
                .addParam("commentid", commentId);
        return request;
    }

    public long getSectionId() {
        return sectionId;
    }

    @Override
    protected void onResultFailed(int code) {
        // The base failure handling runs first for every code; the removal below only adds to it.
        super.onResultFailed(code);

        final int CODE_SECTION_DELETED = 549916696;

        // Only the code named CODE_SECTION_DELETED removes the local section for this (sectionId,
        // topicId) pair; any other failure code leaves the cache untouched.
        if (code == CODE_SECTION_DELETED) {
            App.getInstance().getDatabase().removeSection(sectionId, topicId);
        }
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();

        // The section id and comment id are passed together, so the local record is tied to this
        // exact comment.
        App.getInstance().getDatabase().saveSectionFlag(sectionId, commentId);
    }
}
