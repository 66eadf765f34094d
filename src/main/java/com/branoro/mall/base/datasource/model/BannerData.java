/*
 * Holds one category-page banner as public fields: a numeric type, picture, link, online and
 * offline strings, and the category, SKU or keyword it targets.
 */
package com.branoro.mall.base.datasource.model;

/**
 * 分类页推荐广告
 */
public class BannerData {
    public int type;
    public String fiid;
    public int categoryId;
    public long disSkuId;
    public String keyword;
    public String pic;
    public String link;
    public String online;
    public String offline;
}
