/*
 * Holds one home banner slot as public fields: picture URL, text, link, online and offline
 * strings, tag, and the category, SKU or keyword it points to.
 */
package com.branoro.mall.base.datasource.model;

/**
 * 首页广告位（轮播图）
 */
public class AffixItem {
    public String fiid;
    public String picUrl;
    public String text;
    public String link;
    public String online;
    public String offline;
    public String tag;
    public int categoryId;
    public long disSkuId;
    public String keyword;
    public int type;
}
