/*
 * Mutable product record with display, stock and timing fields, plus a second group of
 * resource-pool fields. Its only logic is two helpers: price text and a cover check.
 */
package com.branoro.mall.base.datasource.model;

import android.text.TextUtils;

import com.branoro.mall.util2.NumberFormatUtils;

import java.util.List;

public class Product {
    public String code;
    public String coverUrl;
    public String[] imageUrls;
    public String[] detailUrls;

    public String name;
    public String brand;
    public String category;
    public String summary;
    public String subtitle;
    public String unit;
    public int minQuantity;
    public int weight;

    public int price;
    public String originalPrice;
    public String currency;

    public int sales;
    public int stock;
    public int reviewCount;
    public int viewCount;
    public int rank;
    public int favoriteCount;

    public long startTime;
    public long endTime;
    public long serverTime;
    public long updateTime;

    public List<String> tags;
    public String shareText;

    /**
     * Divides by 100 as a float before formatting, so a price of 1999 reaches formatTwoDecimals as
     * 19.99, unlike the integer division used by the getPriceYuan helpers elsewhere.
     */
    public String getPriceText() {
        float moneyValue = price / 100f;
        return NumberFormatUtils.formatTwoDecimals(moneyValue);
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as no cover.
     */
    public boolean hasCover() {
        return !TextUtils.isEmpty(coverUrl);
    }

    // 资源池商品
    public String fiid;
    public long poolId;
    public long disSkuId;
    public long skuId;
    public String itemCode;
    public int score;
    public long rankTime;
    public int salesAmount;
    public int clickRate;
    public int buyRate;
    public int stockNums;
    public int property;
    public int state;
    public String title;
    public String skuProperty;
    public List<String> picUrls;
    public String detailUrl;
    public String commentUrl;
    public String presellTag;
    public String presellProperty;
    public String presellActive;
    public String[] tagColors;
    public String singleTagValue;
    public String singleTagColor;
}
