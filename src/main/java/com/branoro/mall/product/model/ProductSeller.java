/*
 * Holds seller identity and shop details.
 */
package com.branoro.mall.product.model;

import java.io.Serializable;

public class ProductSeller implements Serializable {
    public long id;
    public String code;
    public String name;
    public String icon;
    public String shopUrl;
    public String shopName;
    public String remark;
    public String reportTitle;
    public String reportContent;
    public String reportImage;
    public String userName;
    public String time;
}
