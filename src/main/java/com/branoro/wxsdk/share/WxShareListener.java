/*
 * Receives the outcome of a WeChat share: success, an error with its code and message, or cancel.
 */
package com.branoro.wxsdk.share;

public interface WxShareListener {
	public void onSuccess();
	public void onError(int code, String msg);
	public void onCancel();
}
