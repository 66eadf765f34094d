/*
 * Holds one hot-selling SKU for a category page, with its price kept both as an integer and as
 * display text.
 */
package com.branoro.mall.base.datasource.model;

import com.branoro.mall.util2.NumberFormatUtils;

/**
 * 分类页热卖商品
 */
public class HotOneData {
    public String fiid;
    public long disSkuId;
    public long skuId;
    public String disSkuTitle;
    /**
     * 售价，单位分
     */
    public int salePrice;
    /**
     * 售价文本，单位元，两位小数
     */
    public String price;
    public String picUrl;
    public String link;

    /**
     * Keeps price in step with salePrice: 1999 is divided by 100f to give 19.99f, which is passed
     * to formatTwoDecimals. Writing the public salePrice field directly leaves price unchanged.
     */
    public void setSalePrice(int salePrice) {
        this.salePrice = salePrice;
        this.price = NumberFormatUtils.formatTwoDecimals(salePrice / 100f);
    }
}
