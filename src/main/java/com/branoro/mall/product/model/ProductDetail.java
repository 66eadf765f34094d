/*
 * Serializable model of one product SKU, with pricing, stock, timing, attributes and optional
 * promotion data. The quantity defaults to 1 and, like the cart and SKU keys, is private behind
 * getters and setters. isOrderingAt delegates to the promotion's phase check, and isComplete tests
 * the two fields that the code requires.
 */
package com.branoro.mall.product.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class ProductDetail implements Serializable {

    private String cartKey;
    private String skuKey;
    /**
     * Starts at 1, and setQuantity does not check the range.
     */
    private int quantity = 1;
    public long brandId;
    public String brandName;
    public String categoryName;
    public List<String> images;
    public String imageUrl;
    public String tag;
    public List<ProductSpec> specs;
    public long productId;
    public String title;
    public String description;
    public int type;
    public String subtitle;
    public long marketPrice;
    public long price;
    public String promotion;
    public String remark;
    public long stock;
    public String saleType;
    public String deliveryText;
    public String unit;
    public int status;
    public long createTime;
    public long sortOrder;
    public String shipType;
    public List<ProductAttribute> attributes;
    public long stockCount;
    public long shopId;
    public String skuCode;
    public long categoryId;
    public long startTime;
    public long endTime;
    public long createdAt;
    public long publishTime;
    public long updateTime;
    public long maxQuota;
    public long minQuota;

    /**
     * May be null, and isOrderingAt treats null as not ordering.
     */
    public ProductActiveInfo activeInfo;

    public ProductOtherActive otherActive;

    public boolean visible = true;

    public int limit;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSkuKey(String skuKey) {
        this.skuKey = skuKey;
    }

    /**
     * serverTime must use the same unit as the bridge times in activeInfo.
     */
    public boolean isOrderingAt(long serverTime) {
        return activeInfo != null && activeInfo.getActiveStatus(serverTime) == ProductActiveInfo.ActiveStatus.Ordering;
    }

    public String getSkuKey() {
        return skuKey;
    }

    public void setCartKey(String cartKey) {
        this.cartKey = cartKey;
    }

    public String getCartKey() {
        return cartKey;
    }

    /**
     * True only when both skuCode and imageUrl are non-null and non-empty.
     */
    public boolean isComplete() {
        return !TextUtils.isEmpty(skuCode) && !TextUtils.isEmpty(imageUrl);
    }
}
