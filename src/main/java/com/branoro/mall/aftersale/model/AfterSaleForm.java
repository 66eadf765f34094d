package com.branoro.mall.aftersale.model;

/**
 * Input for the create, modify, change and check requests; afterSaleId is written back after a
 * create or change succeeds.
 */
public class AfterSaleForm {
    /** 订单号 */
    public String dealId;

    /** 售后编号 */
    public String afterSaleId;

    /** 售后类型 */
    public int afterSaleType;

    /**
     * 数量
     */
    public int itemNum;

    /**
     * 总额
     */
    public long afterSaleFee;

    /** 商品状态 */
    public int itemState;

    /** 售后原因 */
    public ApplyReason reason;

    /** 售后描述 */
    public String description;

    /** 支付宝账号 */
    public String alipayAccount;

    /** 支付宝用户名 */
    public String alipayName;

    /** 凭证图片 */
    public String[] imageUrls;
}
