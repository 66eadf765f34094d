package com.branoro.mall.user.model;

/**
 * Account details the server returns when the new mobile of a rebind already has an account: the
 * new account's and the current account's score, coupons, products, deals and nickname.
 */
public class RebindInfo {

    public String newMobile;

    public int newScore;

    public int newCouponNum;

    public int newProduct;

    public int newDealNum;

    public String newNickname;

    public int curScore;

    public int curCouponNum;

    public int curProduct;

    public int curDealNum;

    public String curNickname;

}
