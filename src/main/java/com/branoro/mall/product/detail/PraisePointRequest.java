/*
 * Sends a like for one product comment. setParams stores the product id and the comment, and must
 * be called before createBaseRequest because that method reads comment.commentId. The request also
 * sends the visit key from the app database as "mac". parseResponse keeps the result code, message
 * and the top-level "data" int. The comment object stays available through getComment, so the
 * listener can tell which comment the reply belongs to.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.product.model.ProductComment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞。
 */
public class PraisePointRequest extends BaseDataSource {
    private long icId;
    private ProductComment comment;
    private int praiseResult;

    public PraisePointRequest(Context context, DataSourceListener listener) {
        super(context, listener);
        disableCacheWrite();
        enableLogoutOnError();
    }

    public ProductComment getComment() {
        return comment;
    }

    public void setParams(long icId, ProductComment comment) {
        this.icId = icId;
        // The comment must be non-null by the time the request is built, because createBaseRequest
        // dereferences it.
        this.comment = comment;
    }

    @Override
    protected void parseResponse(String responseText) throws JSONException {
        JSONObject obj = new JSONObject(responseText);
        int errorCode = JsonUtils.getErrorCode(obj);
        String message = JsonUtils.getErrorMessage(obj);

        setResultCode(errorCode);
        setLoadKey(message);
        // A missing or non-numeric "data" reads as 0.
        praiseResult = obj.optInt("data");
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/app_detail/point_praise_by_icid");
        GetRequest request = new GetRequest(url);
        request.addParam("icId", icId);
        request.addParam("commentId", this.comment.commentId);
        // Identifies the device through the visit key stored in the app database.
        request.addParam("mac", App.getInstance().getDatabase().getVisitKey());
        return request;
    }

    public int getPraiseResult() {
        return praiseResult;
    }
}
