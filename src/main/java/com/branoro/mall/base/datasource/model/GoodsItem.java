/*
 * Holds one recommended product card as public fields. These cover SKU and category ids, titles,
 * integer prices and counters, a collected flag, nested comment, report and activity objects, and
 * the presale and tag strings used for display.
 */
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
    /**
     * Both tag arrays stay null until filled, and nothing here ties their lengths together.
     */
    public String[] tags;
    public String[] tagColors;
    public String singleTagValue;
    public String singleTagColor;
    public String activeTagValue;
    public String activeTagColor;
}
