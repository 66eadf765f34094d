/*
 * Holds promotion data for a SKU: ids, prices, stock limits, user types and two sets of times.
 * getActiveStatus classifies a given time using only preheatEndTime and orderingEndTime; the
 * plain start, end and preheat times are not read by it. toString prints most fields for logging and
 * formats userTypes through Arrays.toString.
 */
package com.branoro.mall.product.model;

import java.util.Arrays;

public class ProductActiveInfo implements java.io.Serializable {

    public long icSkuId;
    public long disSkuId;
    public long distributorId;
    public long activeId;//活动ID
    public int  activeType; //活动类型
    public String activeName; //预留字段
    public String activeTitle; //活动名称
    public String activeTag; //活动标签
    public int activePropertyMask; //活动属性

    public int itemStatus; //商品状态
    public int  activeStatus; //活动状态
    public int  itemPropertyMask; //商品属性

    public long activeFee; //活动价格
    public int quota;
    public int minOrder; //预售 最小下单数
    public int maxOrder; //预售 最大下单数
    public long  reserveStock; //预售保留库存
    public long  lockedStock; //预售锁定库存

    public boolean isDisplayActiveFee; //是否展示活动价格
    public long discountFee;
    public int discount;
    public long preheatTime; //活动的预热时间

    public int[] userTypes; //用户分层类型
    public long startTime; //开始时间
    public long endTime; //结束时间
    public long reserveTime; //预留时间
    public long closeTime;

    /**
     * Phase values returned by getActiveStatus; they are separate from the int activeStatus field.
     */
    public enum ActiveStatus {
        None, //无活动
        Preheat,//预热
        Ordering;//下单中
    }

    /**
     * hasPreheat, startBridgeTime and closeFlag are not read by getActiveStatus.
     */
    public boolean hasPreheat;
    public long preheatEndTime; //预热结束时间
    public long startBridgeTime; //开始时间
    public long orderingEndTime; //下单截止时间
    public long closeFlag; //结束时间
    public long sortWeight; //最终支付价格

    /**
     * Returns None when preheatEndTime is zero or negative. Otherwise it compares now with
     * the two cutoffs: with a preheat end of 100 and an ordering end of 200, now 50 gives Preheat,
     * 150 gives Ordering, and 200 or later gives None. The caller must pass now in the same unit
     * as these fields.
     */
    public ActiveStatus getActiveStatus(long now) {
        if (preheatEndTime <= 0) {
            return ActiveStatus.None;
        }

        if (now < preheatEndTime) {
            return ActiveStatus.Preheat;
        } else if (now < orderingEndTime) {
            return ActiveStatus.Ordering;
        } else {
            return ActiveStatus.None;
        }
    }

    @Override
    public String toString() {
        // userTypes is printed under the key userType, and a null array prints as "null".
        return "ProductActiveInfo{" +
                "icSkuId=" + icSkuId +
                ", disSkuId=" + disSkuId +
                ", distributorId=" + distributorId +
                ", activeId=" + activeId +
                ", itemPropertyMask=" + itemPropertyMask +
                ", itemStatus=" + itemStatus +
                ", activeStatus=" + activeStatus +
                ", preheatTime=" + preheatTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", quota=" + quota +
                ", discount=" + discount +
                ", discountFee=" + discountFee +
                ", activeFee=" + activeFee +
                ", activeType=" + activeType +
                ", activeTitle='" + activeTitle + '\'' +
                ", activeTag='" + activeTag + '\'' +
                ", closeTime=" + closeTime +
                ", userType=" + Arrays.toString(userTypes) +
                ", isDisplayActiveFee=" + isDisplayActiveFee +
                ", activePropertyMask=" + activePropertyMask +
                '}';
    }
}
