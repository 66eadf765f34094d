/*
 * Serializable holder for one SKU: its ids, the distributor's ids for it, name, image, shop and
 * stock quantity.
 */
package com.branoro.mall.product.model;

import java.io.Serializable;

public class ProductSku implements Serializable {
    public long skuId;
    public long distributorId;
    public long distributorSkuId;
    public String skuName;
    public long stockQuantity;
    public String skuImage;
    public long shopId;
    public long commentId;
    public long picId;
    public long picIndex;
    public String picName;
    public long picType;
    public long picState;
}
