/*
 * Mutable fields of one tracked event, filled by StatisticManager and serialized to JSON.
 */
package com.branoro.mall.base.tracking;

/**
 * 事件信息
 *
 */
public class EventBody {

    public double operTime;
    public String eventName;
    public int eventId = 0;
    public String uin;

}
