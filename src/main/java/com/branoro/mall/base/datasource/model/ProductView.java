/*
 * Flat view model for a product detail screen. copyFrom fills it from a GoodsItem, including its
 * optional report and comment parts. The count getters then turn numbers into short display text.
 * The field pairing in copyFrom is fixed: many target names differ from their sources, so both
 * sides must be read together when changing either.
 */
package com.branoro.mall.base.datasource.model;

import android.text.TextUtils;

import com.branoro.mall.product.model.ProductActiveInfo;
import com.branoro.mall.product.model.ProductComment;
import com.branoro.mall.util2.DateUtils;

import java.util.List;

public class ProductView {
    public String id;
    public String name;
    public String priceText;
    public int price;
    public String originalPriceText;
    public long originalPriceValue;
    public String coverText;
    public String subtitle;
    public String brand;
    public String unit;
    public String category;
    public String imageUrl;
    public String detailUrl;
    public int rank;
    public int salesCount;
    public int stockCount;
    public int reviewCount;
    public String productSummary;
    public String videoUrl;
    public long serverTime;
    public boolean isNew;
    public boolean isHot;
    public List<String> tags;
    public List<Promotion> promotions;
    public int weight;

    public String shareUrl;
    public String shareTitle;
    public String shareDesc;
    public List<String> shareTags;

    public String brandUrl;
    public String brandLogo;
    public String shopName;
    public String shopUrl;
    public ProductActiveInfo seller;

    public String skuCode;
    public String skuName;
    public String skuUnit;
    public String skuSummary;
    public String[] skuImages;
    public String[] skuDetails;

    /**
     * Copies by fixed pairing rather than by matching names: for example, name and brand both take
     * desc, category takes picUrl, and serverTime takes evaluationId. When report or comment is
     * null, the fields they feed keep whatever values they held before.
     */
    public void copyFrom(GoodsItem item) {
        this.id = item.fiid;
        this.serverTime = item.evaluationId;
        this.price = item.salePrice;
        this.name = item.desc;
        this.brand = item.desc;
        this.weight = item.templateType;
        this.category = item.picUrl;
        this.subtitle = item.subTitle;

        this.reviewCount = item.pv;
        this.stockCount = item.favCount;
        this.isHot = item.collected;

        // Report-derived fields are only touched when a report exists.
        if (item.report != null) {
            this.detailUrl = item.report.headImg;
            this.imageUrl = item.report.detail;
            // The date is set only when updateTime is positive, though the value formatted is
            // createTime.
            if (item.report.updateTime > 0) {
                this.shareTitle = DateUtils.formatDate(item.report.createTime);
            }
            this.videoUrl = item.report.title;
            this.shareDesc = item.report.nickName;
            this.shareTags = item.report.images;
        }

        // Only the first entry of comment.specGroups is used; a null or empty list leaves these
        // fields unchanged, promotions included.
        if (item.comment != null && item.comment.specGroups != null) {
            if (item.comment.specGroups.size() > 0) {
                ProductComment productComment = item.comment.specGroups.get(0);
                this.priceText = productComment.content;
                this.tags = productComment.tagContents;
                this.promotions = item.comment.promotions;
                this.originalPriceValue = productComment.likeCount;
                this.productSummary = productComment.userNick;
                this.coverText = productComment.userImageUrl;
                // A commentTime of zero or less leaves originalPriceText unchanged instead of
                // formatting it.
                if (productComment.commentTime > 0) {
                    this.originalPriceText = DateUtils.formatDate(productComment.commentTime);
                }
                this.isNew = productComment.top;
            }
        }
        // These fields are copied without any null check on the source values.
        this.seller = item.activity;
        this.salesCount = item.commentCount;
        this.unit = item.detailUrl;
        this.brandUrl = item.commentUrl;
        this.brandLogo = item.reportUrl;
        this.shopName = item.presellTag;
        this.shopUrl = item.presellProperty;
        this.shareUrl = item.presellActive;

        this.skuImages = item.tags;
        this.skuDetails = item.tagColors;
        this.skuName = item.singleTagValue;
        this.skuCode = item.singleTagColor;
        this.skuUnit = item.activeTagValue;
        this.skuSummary = item.activeTagColor;
    }

    public boolean hasShareUrl() {
        return !TextUtils.isEmpty(shareUrl);
    }

    /**
     * Integer division drops the fen: a price of 1999 gives "19".
     */
    public String getPriceYuan() {
        return "" + (price / 100);
    }

    /**
     * Above 10000 the count is shown in 万 with the remainder dropped, so 34567 gives 3万. A
     * negative count is reset to 0 in the field itself before it is shown.
     */
    public String getSalesText() {
        String salesText;
        if (salesCount > 10000) {
            salesText = (salesCount / 10000) + "万";
        } else {
            if (salesCount < 0) salesCount = 0;
            salesText = salesCount + "";
        }
        return salesText;
    }

    /**
     * Same rule as getSalesText applied to stockCount; the negative clamp also changes the stored
     * field.
     */
    public String getStockText() {
        String stockText;
        if (stockCount > 10000) {
            stockText = (stockCount / 10000) + "万";
        } else {
            if (stockCount < 0) stockCount = 0;
            stockText = stockCount + "";
        }
        return stockText;
    }

    /**
     * Same rule again for reviewCount, including the write-back of 0 for negative values.
     */
    public String getReviewText() {
        String reviewText;
        if (reviewCount > 10000) {
            reviewText = (reviewCount / 10000) + "万";
        } else {
            if (reviewCount < 0) reviewCount = 0;
            reviewText = reviewCount + "";
        }
        return reviewText;
    }
}
