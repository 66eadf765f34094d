/*
 * Serializable coupon of the detail page's coupon list (get_coupon_list), as CouponListRequest
 * parses it; GetCouponActivity claims one by obtainId.
 */
package com.branoro.mall.product.model;

import java.io.Serializable;

public class Coupon implements Serializable {
    public int colorType;
    public int batchId;
    public String title;
    public String detail;
    public int method;
    public long distributorId;
    public int expireInterval;
    public int expireType;
    public int maxDiscountRate;
    public int limitPrice;
    public int obtainState;
    public int maxDiscountFee;
    public int getType;
    public int limitNum;
    public int totalNum;
    public int alreadyObtain;
    public int couponType;
    public long expireTime;
    public long startTime;
    public long obtainId;
    public long obtainExpireTime;
    public long obtainExpireState;
}
