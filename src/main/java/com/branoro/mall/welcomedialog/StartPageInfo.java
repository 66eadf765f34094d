/*
 * Parsed start-page settings: a show frequency and period string per popup, the three optional
 * payloads, and which popup is being displayed.
 */
package com.branoro.mall.welcomedialog;

public class StartPageInfo {
    public int activityFrequency;
    public int couponFrequency;
    public int updateFrequency;
    public String activityFrequencyPeriod;
    public String couponFrequencyPeriod;
    public String updateFrequencyPeriod;
    public ActivityInfo activityInfo;
    public CouponInfo couponInfo;
    public UpdateInfo updateInfo;
    public int displayType;// 1代表活动，2代表优惠券，3代表升级
}
