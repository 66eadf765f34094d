/*
 * Supplies the WeChat pay request for an item and, after WeChat reports success, decides the
 * payment's final status.
 */
package com.branoro.wxsdk.pay;

import com.branoro.wxsdk.pay.PayResult.PayStatus;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 支付请求创建工具<br/>
 * 若提供了此工具类，会在创建支付请求时回调<b>buildRequest</b>方法<br/>
 * 并在支付结果返回成功，回调<b>validate</b>方法
 * */
public interface PayRequestFactory<Item> {
	public PayReq buildRequest(Item item);
	public PayStatus validate(Item item);
}
