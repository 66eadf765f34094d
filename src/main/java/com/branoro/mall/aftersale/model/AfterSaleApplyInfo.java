/*
 * Holds an order's after-sale limits and payment totals, and prices a requested quantity by
 * splitting tradePayment evenly per unit.
 */
package com.branoro.mall.aftersale.model;

public class AfterSaleApplyInfo {
    public int tradeState;
    public int buyNum;
    public int maxApplicationNum;
    public long tradeTotalFee;
    public long tradePayment;
    public boolean coupon;
    public boolean giftOrIntegral;
    public long remainderPayment;

    public ReasonMap reasonMap;

    public boolean isGiftCard;
    public boolean changeBuyMainItemFlag;
    public String dealTypeText;

    private long unitFee() {
        if (maxApplicationNum == 0) {
            maxApplicationNum = buyNum;
        }
        return tradePayment / maxApplicationNum;
    }

    /**
     * unitFee runs first, so a zero maxApplicationNum is replaced by buyNum before the comparison.
     * Example: tradePayment 1000 and max 3 give a unit of 333, so 2 costs 666 and 3 costs 1000 +
     * remainderPayment.
     */
    public long feeFor(int buyNum) {
        long unit = unitFee();
        return buyNum == maxApplicationNum
                ? tradePayment + remainderPayment
                : unit * buyNum;
    }
}
