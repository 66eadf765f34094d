/*
 * Turns an amount in cents into "yuan.cents" text, e.g. 12345 becomes "123.45" and 5 becomes
 * "0.05". formatPrice inserts that text into a string resource.
 */
package com.branoro.mall.base.ui.utils;

import android.content.Context;

public class PriceFormatter {

	// 以分为单位的金额格式化为 "元.分"
	public static String formatCents(long price) {
		long intPart = price / 100;
		int decPart = (int) (price % 100);
		return String.format("%d.%02d", intPart, decPart);
	}

	public static String formatPrice(Context context, int resId, long priceCent) {
		String priceString = formatCents(priceCent);
		return context.getString(resId, priceString);
	}
}
