/*
 * Serializable key, value and unit triple for one product attribute.
 */
package com.branoro.mall.product.model;

import java.io.Serializable;

public class ProductAttribute implements Serializable {
    public String key;
    public String value;
    public String unit;
}
