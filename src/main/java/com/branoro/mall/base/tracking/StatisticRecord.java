/*
 * Pairs one event with the device snapshot taken when it was recorded.
 */
package com.branoro.mall.base.tracking;

public class StatisticRecord {
    public DeviceInfo deviceInfo;
    public EventBody eventBody;

    public StatisticRecord(DeviceInfo deviceInfo, EventBody eventBody) {
        this.deviceInfo = deviceInfo;
        this.eventBody = eventBody;
    }
}
