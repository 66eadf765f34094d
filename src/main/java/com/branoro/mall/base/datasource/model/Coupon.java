/*
 * Serializable coupon record whose isValid result comes entirely from AppUtils.isTimeInRange
 * applied to startTime and endTime.
 */
package com.branoro.mall.base.datasource.model;

import com.branoro.mall.util2.AppUtils;

import java.io.Serializable;

public class Coupon implements Serializable {

    public String code;
    public String title;
    public String description;

    public long startTime;
    public long endTime;

    public boolean isValid() {
        return AppUtils.isTimeInRange(startTime, endTime);
    }
}
