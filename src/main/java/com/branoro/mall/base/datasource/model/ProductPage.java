/*
 * Holds a total, a list of ProductComment entries under specGroups, and a list of promotions. It
 * has no logic.
 */
package com.branoro.mall.base.datasource.model;

import com.branoro.mall.product.model.ProductComment;

import java.util.List;

public class ProductPage {
    public int total;
    public List<ProductComment> specGroups;
    public List<Promotion> promotions;
}
