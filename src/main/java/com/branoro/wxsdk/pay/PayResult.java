/*
 * Carries a payment's outcome back through PayCallback: the item, a status, and WeChat's error
 * code and message when a response supplied them.
 */
package com.branoro.wxsdk.pay;

public class PayResult<Item> {
	
	public enum PayStatus {
		Success,
		Cancelled,
		Failed,
		Timeout,
		AuthDenied
	}
	
	public Item item;
	public PayStatus status;
	public int errCode;
	public String errMsg;
	
	public PayResult() {}
	
	public PayResult(Item item, PayStatus status) {
		// Error code 0 and an empty message are used for outcomes decided before any WeChat
		// response.
		this(item, status, 0, "");
	}
	
	/**
	 * @param item
	 * @param status
	 * @param errCode 错误码
	 * @param errMsg 错误消息描述
	 */
	public PayResult(Item item, PayStatus status, int errCode, String errMsg) {
		this.item = item;
		this.status = status;
		this.errCode = errCode;
		this.errMsg = errMsg;
	}
}
