package com.branoro.mall.welcomedialog;

/**
 * Coupon offered by the launch popup; times are "yyyy-MM-dd HH:mm:ss" strings. method 1 is an
 * amount off, other values a discount; colorType 1-3 picks green, orange or purple.
 */
public class CouponInfo {
    public String amount;
    public long bid;
    public int colorType;
    public String name;
    public long oid;
    public String text;
    public String useThreshold;
    public String startTime;
    public String endTime;
    public int method;
}
