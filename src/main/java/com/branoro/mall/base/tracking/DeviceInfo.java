/*
 * Holds the device and app fields sent with tracking reports, and can produce a separate object
 * with the same values.
 */
package com.branoro.mall.base.tracking;

/**
 * 统计上报的设备信息（baseInfo）
 */
public class DeviceInfo {
    public String user;
    public String devBrand;
    public String devModel;
    public String devSn;
    public String os;
    public String osVersion;
    public String appVersion;
    public String resolution;
    public String net;
    public int seqId;
    public String packageName;

    /**
     * Copies all eleven fields one by one. A field added to the class must be added here too, or
     * the copy leaves it null or 0. Strings are shared because they are immutable, and changing
     * seqId on the copy leaves the original alone.
     */
    public DeviceInfo copy() {
        DeviceInfo d = new DeviceInfo();
        d.user = user;
        d.devBrand = devBrand;
        d.devModel = devModel;
        d.devSn = devSn;
        d.os = os;
        d.osVersion = osVersion;
        d.appVersion = appVersion;
        d.resolution = resolution;
        d.net = net;
        d.seqId = seqId;
        d.packageName = packageName;
        return d;
    }
}
