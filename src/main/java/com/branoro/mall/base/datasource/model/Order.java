/*
 * Plain data record for an order: number, buyer, status, amount and discount, times, paid flag,
 * count, address and items. A second field group describes a posted review with its author, text,
 * images and a quality flag. It has no methods.
 */
package com.branoro.mall.base.datasource.model;

import java.util.List;

public class Order {
    public String orderNo;
    public String buyerName;
    public int status;
    public long amount;
    public long discount;
    public long createTime;
    public long payTime;
    public boolean paid;
    public int count;
    public String address;
    public List<String> items;
    public String remark;

    // 晒单信息
    public long uid;
    public long uin;
    public int trialReportId;
    public int productId;
    public String title;
    public String detail;
    public boolean quality;
    public long updateTime;
    public List<String> images;
    public String nickName;
    public String headImg;
}
