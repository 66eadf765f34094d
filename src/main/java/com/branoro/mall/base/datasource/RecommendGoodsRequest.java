/*
 * Fetches the home page's recommended goods with a GET request and turns the "goodsList" array
 * into GoodsItem objects. parseGoods builds each item and calls helpers for nested data.
 * parseComment handles the comment block and relies on parseCommentBeans and parseTags,
 * parseReport handles the user's review post, and ActivityParser handles the activity info. Each
 * nested parser returns null when its JSON is absent, so an item's comment, report and activity
 * may be null. getGoods exposes the result and never returns null.
 */
package com.branoro.mall.base.datasource;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.base.datasource.model.GoodsItem;
import com.branoro.mall.base.datasource.model.Order;
import com.branoro.mall.base.datasource.model.ProductPage;
import com.branoro.mall.base.datasource.model.Promotion;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.ActivityParser;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.product.model.ProductComment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取首页的推荐商品列表
 */
public class RecommendGoodsRequest extends BaseDataSource {
    /**
     * Replaced on every parse, including with null when the reply has no goods; getGoods then
     * substitutes an empty list.
     */
    private List<GoodsItem> goods;

    public RecommendGoodsRequest(Context context, DataSourceListener listener) {
        super(context, listener);
    }

    /**
     * 解析商品评论信息
     */
    private ProductPage parseComment(JSONObject object) throws JSONException {
        // Missing comment data gives a null comment, which parseGoods then counts as zero
        // comments.
        if (object == null) {
            return null;
        }

        // 解析评论的信息
        final ProductPage comment = new ProductPage();
        // 评论总数
        comment.total = object.optInt("nCommentCount");
        // 评论列表
        comment.specGroups = parseCommentBeans(object.optJSONArray("vecCommentList"));
        // 评论的标签列表
        comment.promotions = parseTags(object.optJSONArray("vecTagList"));
        return comment;
    }

    /**
     * 解析商品列表
     */
    private List<GoodsItem> parseGoods(JSONArray array) throws JSONException {
        // Null, not an empty list, for an absent or empty array.
        if (array == null || array.length() < 1) {
            return null;
        }

        List<GoodsItem> list = new ArrayList<GoodsItem>();
        for (int i = 0; i < array.length(); i++) {
            // A non-object entry throws JSONException and abandons the whole list, since goods is
            // assigned only after parseGoods returns.
            JSONObject o = array.getJSONObject(i);
            // 处理一个商品的信息
            GoodsItem item = new GoodsItem();
            item.fiid = o.optString("strFiid");
            item.disSkuId = o.optLong("lDisSkuId");
            item.skuId = o.optLong("lSkuId");
            item.categoryId = o.optLong("nCategoryId");
            item.model = JsonUtils.getStringOrNull(o, "strModel");
            item.subTitle = JsonUtils.getStringOrNull(o, "strSubTitle");
            item.salePrice = o.optInt("nSalePrice");
            item.originalPrice = o.optInt("nOriginalPrice");
            item.pv = o.optInt("lPV");
            item.favCount = o.optInt("lFavCount");
            // 是否已收藏
            item.collected = (o.optInt("nIsCollected") != 0);
            // 解析评论
            item.comment = parseComment(o.optJSONObject("oComment"));
            // 解析晒单
            item.report = parseReport(o.optJSONObject("oUserReport"));
            // 解析活动(优惠)信息
            item.activity = ActivityParser.parseActivity(o.optJSONObject("oActiveInfo"));
            // 商品属性
            item.disProperty = o.optInt("lDisProperty");
            // 扩展项
            item.desc = JsonUtils.getStringOrNull(o, "goods_desc");
            item.picUrl = JsonUtils.getUrl(o, "goods_pic");
            // Defaults to 1 when "template_type" is missing, the same default the index config
            // uses for recommends.
            item.templateType = o.optInt("template_type", 1);
            item.evaluationId = o.optLong("evaluation_id");
            item.mtag = JsonUtils.getStringOrNull(o, "mtag");
            item.sortIndex = o.optInt("sortIndex");
            item.detailUrl = JsonUtils.getStringOrNull(o, "strDetailUrl");
            item.commentUrl = JsonUtils.getStringOrNull(o, "strCommentUrl");
            item.reportUrl = JsonUtils.getStringOrNull(o, "strReportUrl");
            // Derived from the parsed comment block: with an "nCommentCount" of 12 this is 12, and
            // without "oComment" it is 0.
            item.commentCount = (item.comment != null) ? item.comment.total : 0;
            item.presellTag = JsonUtils.getStringOrNull(o, "strPresellTag");
            item.presellProperty = JsonUtils.getStringOrNull(o, "presellProperty");
            item.presellActive = JsonUtils.getStringOrNull(o, "presellActive");
            item.tags = JsonUtils.toStringArray(o.optJSONArray("arrTag"));
            item.tagColors = JsonUtils.toStringArray(o.optJSONArray("arrTagColor"));

            // The single tag and the active tag are both optional; when one is absent, its value
            // and color fields stay at their defaults.
            JSONObject tag = o.optJSONObject("objSingleTag");
            if (tag != null) {
                item.singleTagValue = JsonUtils.getStringOrNull(tag, "tagValue");
                item.singleTagColor = JsonUtils.getStringOrNull(tag, "tagColor");
            }

            JSONObject activeTag = o.optJSONObject("objSingleActiveTag");
            if (activeTag != null) {
                item.activeTagValue = JsonUtils.getStringOrNull(activeTag, "tagValue");
                item.activeTagColor = JsonUtils.getStringOrNull(activeTag, "tagColor");
            }

            list.add(item);
        }
        return list;
    }

    /**
     * 解析晒单信息
     */
    private Order parseReport(JSONObject object) {
        if (object == null) {
            return null;
        }

        // An Order is returned whenever the outer object exists, even if neither "oReport" nor
        // "oUser" is present, in which case all its fields keep their defaults.
        Order order = new Order();
        JSONObject report = object.optJSONObject("oReport");
        if (report != null) {
            order.uid = report.optLong("nUid");
            order.uin = report.optLong("nUin");
            order.trialReportId = report.optInt("nTrialReportId");
            order.productId = report.optInt("nProductId");
            order.title = JsonUtils.getStringOrNull(report, "strReportTitle");
            order.detail = JsonUtils.getStringOrNull(report, "strReportDetail");
            order.quality = (report.optInt("nQuality") != 0);
            order.createTime = JsonUtils.getSecondsAsMillis(report, "lCreateTime");
            order.updateTime = JsonUtils.getSecondsAsMillis(report, "lUpdateTime");

            String strReportImg = JsonUtils.getStringOrNull(report, "strReportImg");
            // The images come as one comma-separated string, so "a.jpg,b.jpg" becomes two entries.
            // String.split drops trailing empty pieces, so "a.jpg," gives one entry. images stays
            // null when the string is empty or missing.
            if (!TextUtils.isEmpty(strReportImg)) {
                String[] images = strReportImg.split(",");
                order.images = new ArrayList<String>();
                Collections.addAll(order.images, images);
            }
        }

        // Read after the report block, so when both are present the user's uid and uin overwrite
        // the ones taken from the report.
        JSONObject user = object.optJSONObject("oUser");
        if (user != null) {
            order.uid = user.optLong("nUid");
            order.uin = user.optLong("nUin");
            order.nickName = JsonUtils.getStringOrNull(user, "strNickName");
            order.headImg = JsonUtils.getStringOrNull(user, "strHeadImg");
        }
        return order;
    }

    /**
     * 解析评论数据
     */
    private List<ProductComment> parseCommentBeans(JSONArray array) throws JSONException {
        if (array == null || array.length() < 1) {
            return null;
        }

        List<ProductComment> list = new ArrayList<ProductComment>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            JSONObject param = o.optJSONObject("oCommentBaseParam");
            // Entries without "oCommentBaseParam" are skipped, so the list can be shorter than the
            // array, or empty but non-null if every entry lacks it.
            if (param == null) {
                continue;
            }

            ProductComment comment = new ProductComment();
            comment.commentId = param.optLong("lCommentId");
            comment.icSkuId = param.optLong("lIcSkuId");
            comment.tradeId = param.optLong("lTradeId");
            comment.disSkuId = param.optLong("lDisSkuId");
            comment.platformId = param.optLong("lPlatformId");
            comment.userId = param.optLong("lUserId");
            comment.userNick = JsonUtils.getStringOrNull(param, "strUserNick");
            comment.userPhone = JsonUtils.getStringOrNull(param, "strUserPhone");
            comment.orderTime = JsonUtils.getSecondsAsMillis(param, "lOrderTime");
            comment.content = JsonUtils.getStringOrNull(param, "strCommentContent");
            comment.commentResult = param.optInt("nCommentResult");
            comment.commentTime = JsonUtils.getSecondsAsMillis(param, "lCommentTime");
            comment.likeCount = param.optLong("likeCount");
            comment.tagContents = JsonUtils.toStringList(param.optJSONArray("vecTagContentList"));
            // hidden, top and anonymous are each true for any nonzero value.
            comment.hidden = (param.optInt("nHide") != 0);
            comment.top = (param.optInt("lTop") != 0);
            comment.replyContent = JsonUtils.getStringOrNull(param, "strReplyContent");
            comment.replyTime = JsonUtils.getSecondsAsMillis(param, "lReplyTime");
            comment.dealIdStr = JsonUtils.getStringOrNull(param, "strDealIdStr");
            comment.dealId64 = param.optLong("lDealId64");
            comment.anonymous = (param.optInt("nAnonymity") != 0);
            comment.userImageUrl = JsonUtils.getStringOrNull(param, "strUserImageUrl");
            comment.distributorId = param.optLong("lDistributorId");
            list.add(comment);
        }
        return list;
    }

    /**
     * 解析评论标签列表
     */
    private List<Promotion> parseTags(JSONArray array) throws JSONException {
        if (array == null || array.length() < 1) {
            return null;
        }

        List<Promotion> list = new ArrayList<Promotion>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);

            // Promotion is reused to hold a comment tag: its id, sku id, count, type and text.
            Promotion activity = new Promotion();
            activity.tagId = o.optLong("lTagId");
            activity.icSkuId = o.optLong("lIcSkuId");
            activity.tagCount = o.optInt("nTagCount");
            activity.tagType = o.optInt("nTagType");
            activity.tagContent = JsonUtils.getStringOrNull(o, "strTagContent");
            list.add(activity);
        }
        return list;
    }

    @NonNull
    public List<GoodsItem> getGoods() {
        if (goods == null) {
            goods = new ArrayList<GoodsItem>();
        }
        return goods;
    }

    @Override
    protected void parseResponse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        final int errorCode = JsonUtils.getErrorCode(object);
        final String errorMessage = JsonUtils.getErrorMessage(object);
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // Parsed regardless of the error code set above, so an error reply that still carries
        // "goodsList" still yields goods.
        goods = parseGoods(object.optJSONArray("goodsList"));
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/app_index/get_recommend_goods");
        return new GetRequest(url);
    }
}
