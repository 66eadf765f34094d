/*
 * Serializable name and value pair for one product specification.
 */
package com.branoro.mall.product.model;

import java.io.Serializable;

public class ProductSpec implements Serializable {
    public String name;
    public String value;
}
