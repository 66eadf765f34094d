/*
 * Holds one top-level category as public fields: search text, name, four icon picture strings, a
 * list of child entries, a list of HotOneData products and one BannerData.
 */
package com.branoro.mall.base.datasource.model;

import java.util.List;

/**
 * 一级分类，含子分类、热卖商品和推荐广告
 */
public class CategoryData {
    public String search;
    public String name;
    public String mtag;
    public long id;
    public String picIcon;
    public String picIconHover;
    public String picIconSm;
    public String picIconSmHover;
    /**
     * 子分类，字段对应关系见CategoryTask.parseChildren
     */
    public List<Attachment> children;
    public List<HotOneData> poolSkuList;
    public BannerData categoryRecommend;
}
