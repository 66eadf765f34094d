/*
 * One product review as CommentListRequest and RecommendGoodsRequest parse it
 * (oCommentBaseParam plus its vecCommentPicList pictures); liked is set locally after a praise.
 */
package com.branoro.mall.product.model;

import java.io.Serializable;
import java.util.List;

public class ProductComment implements Serializable {
    public long commentId;
    public long icSkuId;
    public long tradeId;
    public long disSkuId;
    public long platformId;
    public long userId;
    public String userNick;
    public String userPhone;
    public long orderTime;
    public String content;
    public int commentResult;
    public long commentTime;
    public long likeCount;
    public List<String> tagContents;
    public boolean hidden;
    public boolean top;
    public String replyContent;
    public long replyTime;
    public String dealIdStr;
    public long dealId64;
    public boolean anonymous;
    public String userImageUrl;
    public long distributorId;
    public List<ProductSku> images;
    public boolean liked;
}
