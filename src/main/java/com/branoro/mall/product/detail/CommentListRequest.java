/*
 * Loads one page of a product's user comments from the server and turns the JSON reply into
 * ProductComment objects, each with its picture list. The caller calls setParams first, because
 * createBaseRequest reads itemId and pageNum to build the GET query along with the fixed page
 * size. parseResponse then stores the result code and message, the total count, the score scaled
 * by 1000 and the comment list, and the getters read them back. getPageCount derives the number of
 * pages from totalCount and pageSize. The constructor disables cache writes and enables logout on
 * error before any request is made.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.product.model.ProductComment;
import com.branoro.mall.product.model.ProductSku;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器读取某商品用户的评论。
 */
public class CommentListRequest extends BaseDataSource {
    private String itemId;
    private int pageNum;
    /**
     * Fixed at 20 with no setter. It is sent as "pagesize" and used as the divisor in
     * getPageCount, so that division never sees zero.
     */
    private int pageSize = 20;
    private int totalCount;
    /**
     * Holds the server's score times 1000, truncated to an int. For example, 4.5 is stored as
     * 4500.
     */
    private int score;

    /**
     * 该商品用户评论列表。
     */
    private List<ProductComment> comments;

    public CommentListRequest(Context context, DataSourceListener listener) {
        super(context, listener);
        disableCacheWrite();
        enableLogoutOnError();
    }

    /**
     * Returns null, not an empty list, when the array is null or empty. Elements without an
     * "oCommentBaseParam" object are skipped. An element that is not a JSON object makes
     * getJSONObject throw, which aborts the whole parse.
     */
    private List<ProductComment> parseComments(JSONArray array) throws JSONException {
        List<ProductComment> comments = null;
        if (array != null && array.length() >= 1) {
            comments = new ArrayList<ProductComment>();
            for (int i = 0; i < array.length(); ++i) {
                JSONObject wrappedComment = array.getJSONObject(i);
                // The comment's own fields sit in this nested object, while its pictures sit on
                // the outer wrapper.
                JSONObject comment = wrappedComment.optJSONObject("oCommentBaseParam");
                if (comment != null) {
                    ProductComment productComment = new ProductComment();
                    productComment.commentId = comment.optLong("lCommentId");
                    productComment.icSkuId = comment.optLong("lIcSkuId");
                    productComment.tradeId = comment.optLong("lTradeId");
                    productComment.disSkuId = comment.optLong("lDisSkuId");
                    productComment.platformId = comment.optLong("lPlatformId");
                    productComment.userId = comment.optLong("lUserId");
                    productComment.userNick = JsonUtils.getStringOrNull(comment, "strUserNick");
                    productComment.userPhone = JsonUtils.getStringOrNull(comment, "strUserPhone");
                    productComment.orderTime = JsonUtils.getSecondsAsMillis(comment, "lOrderTime");
                    productComment.content = JsonUtils.getStringOrNull(comment, "strCommentContent");
                    productComment.commentResult = comment.optInt("nCommentResult");
                    productComment.commentTime = JsonUtils.getSecondsAsMillis(comment, "lCommentTime");
                    productComment.likeCount = comment.optLong("lLikeCount");
                    productComment.tagContents = JsonUtils.toStringList(comment.optJSONArray("vecTagContentList"));
                    // A nonzero int becomes true. A missing key reads as 0 through optInt, so it
                    // becomes false.
                    productComment.hidden = comment.optInt("nHide") != 0;
                    productComment.top = comment.optInt("lTop") != 0;
                    productComment.replyContent = JsonUtils.getStringOrNull(comment, "strReplyContent");
                    productComment.replyTime = JsonUtils.getSecondsAsMillis(comment, "lReplyTime");
                    productComment.dealIdStr = JsonUtils.getStringOrNull(comment, "strDealIdStr");
                    productComment.dealId64 = comment.optLong("lDealId64");
                    productComment.anonymous = comment.optInt("nAnonymity") != 0;
                    productComment.userImageUrl = JsonUtils.getStringOrNull(comment, "strUserImageUrl");
                    productComment.distributorId = comment.optLong("lDistributorId");
                    // Pictures are read from the wrapper object, not from the inner comment
                    // object.
                    productComment.images = parsePictures(wrappedComment.optJSONArray("vecCommentPicList"));
                    comments.add(productComment);
                }
            }
        }
        return comments;
    }

    /**
     * Returns null for a null or empty array; otherwise every element must be a JSON object.
     * Missing numeric keys read as 0.
     */
    private List<ProductSku> parsePictures(JSONArray array) throws JSONException {
        List<ProductSku> pictures = null;
        if (array != null && array.length() >= 1) {
            pictures = new ArrayList<ProductSku>();
            for (int i = 0; i < array.length(); ++i) {
                JSONObject wrappedPiture = array.getJSONObject(i);
                ProductSku picture = new ProductSku();
                picture.commentId = wrappedPiture.optLong("lCommentId");
                picture.picId = wrappedPiture.optLong("lPicId");
                picture.picIndex = wrappedPiture.optLong("lPicIndex");
                picture.picName = wrappedPiture.optString("strPicName");
                picture.picType = wrappedPiture.optLong("lPicType");
                // The picture URL is stored in the skuImage field of ProductSku.
                picture.skuImage = wrappedPiture.optString("strPicUrl");
                picture.picState = wrappedPiture.optLong("lPicState");
                pictures.add(picture);
            }
        }
        return pictures;
    }

    /**
     * Replaces a null list with an empty one, so callers never get null. This covers the case
     * where parseComments returned null.
     */
    public List<ProductComment> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    protected void parseResponse(String responseText) throws JSONException {
        JSONObject obj = new JSONObject(responseText);
        int errorCode = JsonUtils.getErrorCode(obj);
        String message = JsonUtils.getErrorMessage(obj);

        setResultCode(errorCode);
        setLoadKey(message);
        // Resets the list before reading "data", so a reply without it leaves an empty list
        // instead of the previous page. totalCount and score are only overwritten when "data" is
        // present, so otherwise they keep their earlier values.
        comments = new ArrayList<>();
        JSONObject data = obj.optJSONObject("data");
        if (data != null) {
            totalCount = data.optInt("count");
            // optDouble gives NaN for a missing key, and casting NaN to int gives 0.
            score = (int) (data.optDouble("score") * 1000);//值将*1000
            // This can set comments back to null when "list" is missing or empty. getComments
            // handles that case.
            comments = parseComments(data.optJSONArray("list"));
        }
    }

    /**
     * 加载评论。
     */
    public void setParams(String itemId, int pageNum) {
        // Both values are read later by createBaseRequest, so they must be set before the request
        // is built.
        this.itemId = itemId;
        this.pageNum = pageNum;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/app_detail/get_comment_by_itemid");
        GetRequest request = new GetRequest(url);
        request.addParam("itemid", itemId);
        request.addParam("pagenum", pageNum);
        request.addParam("pagesize", pageSize);
        return request;
    }

    public int getScore() {
        return score;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * Ceiling division. With a pageSize of 20, a totalCount of 45 gives 45 % 20 = 5, so 2 + 1 = 3
     * pages; 40 gives exactly 2; 0 gives 0.
     */
    public int getPageCount() {
        return totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
