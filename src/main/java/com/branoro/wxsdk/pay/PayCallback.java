/*
 * Callback contract for one payment: start, user confirmation, then final result.
 */
package com.branoro.wxsdk.pay;

public interface PayCallback<Item> {
	public void onStarted();
	public void onComplete(PayResult<Item> result);
	public void onConfirmed();
}
