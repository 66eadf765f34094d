/*
 * Describes one after-sale record and prices a quantity from its stored total, using
 * defaultItemCount whenever itemCount is zero.
 */
package com.branoro.mall.aftersale.model;

public class AfterSaleDetail {
    /** 申请时间 */
    public long createTime;

    /** 快递 */
    public String expressName;

    public String afterSaleNo;

    /** 订单ID */
    public long orderId;

    /** 用户ID */
    public long buyerId;
    /** 退款状态 */
    public int refundState;

    /** 获取订单商品总数 */
    public int itemCount;

    /** 默认商品数量（itemCount == 0的情况下使用） */
    public int defaultItemCount;

    /** 售后申请类型 */
    public int afterSaleType;
    /** 售后状态 */
    public int applyStatus;
    /** 售后申请的数量 */
    public int itemNum;
    /** 申请的售后总额 */
    public long totalFee;

    /**
     * Added to totalFee only when feeFor is asked for the whole item count.
     */
    public long shippingFee;

    /** 是否有赠品 */
    public boolean hasCoupon;

    /** 是否有赠送礼品卡 */
    public boolean isGiftCard;

    /** 可用售后原因 */
    public ReasonMap reasonMap;

    public ApplyReason reason;
    public String description;
    public String alipayAccount;
    public String alipayName;

    public String[] imageUrls;
    public boolean refundAlone;
    public boolean canModify;

    private long unitFee() {
        if (itemCount == 0) {
            itemCount = defaultItemCount;
        }
        return totalFee / itemCount;
    }

    /**
     * The whole count returns totalFee + shippingFee without calling unitFee, so itemCount stays
     * zero on that branch. Other counts go through unitFee, which may overwrite a zero itemCount.
     * Example: totalFee 900 and itemCount 3 give feeFor(1) = 300 and feeFor(3) = 900 plus
     * shipping.
     */
    public long feeFor(int itemNum) {
        return itemNum == (itemCount == 0 ? defaultItemCount : itemCount)
                ? totalFee + shippingFee
                : unitFee() * itemNum;
    }
}
