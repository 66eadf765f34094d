package com.branoro.mall.base.datasource.model;

import com.branoro.mall.product.model.ProductActiveInfo;


/**
 * 首页推荐商品
 */
public class GoodsItem {
    public String fiid;
    public long disSkuId;
    public long skuId;
    public long categoryId;
    public String model;
    public String subTitle;
    public int salePrice;
    public int originalPrice;
    public int pv;
    public int favCount;
    public boolean collected;
    /**
     * 评论信息（总数、评论列表、标签）
     */
    public ProductPage comment;
    /**
     * 晒单信息
     */
    public Order report;
    public ProductActiveInfo activity;
    public int disProperty;
    public String desc;
    public String picUrl;
    public int templateType;
    public long evaluationId;
    public String mtag;
    public int sortIndex;
    public String detailUrl;
    public String commentUrl;
    public String reportUrl;
    public int commentCount;
    public String presellTag;
    public String presellProperty;
    public String presellActive;
    public String[] tags;
    public String[] tagColors;
    public String singleTagValue;
    public String singleTagColor;
    public String activeTagValue;
    public String activeTagColor;

    // 展示用字段，由ProductView.copyFrom读取
    public String id;
    public long serverTime;
    public int price;
    public String name;
    public int weight;
    public String category;
    public String subtitle;
    public int reviewCount;
    public int stockCount;
    public boolean isHot;
    public Order order;
    public ProductPage page;
    public ProductActiveInfo activeInfo;
    public int salesCount;
    public String unit;
    public String brandUrl;
    public String brandLogo;
    public String shopName;
    public String shopUrl;
    public String shareUrl;
    public String[] skuImages;
    public String[] skuDetails;
    public String skuName;
    public String skuCode;
    public String skuUnit;
    public String skuSummary;
}
