/*
 * Holds one home resource pool as public fields: id and name, start and end times, three ratio
 * values, a refresh interval, and further integer settings, state and counters.
 */
package com.branoro.mall.base.datasource.model;

/**
 * 首页资源池信息
 */
public class PoolInfo {
    public long poolId;
    public String poolName;
    public long startTime;
    public long endTime;
    public int salesRatio;
    public int clickRatio;
    public int buyRatio;
    public long refreshInterval;
    public int stockWarning;
    public int showSkus;
    public int property;
    public int state;
    public String mtag;
    public int lastNums;
}
