/*
 * Static helpers for screens: date arithmetic and time formatting from the default calendar and
 * string resources, a network check that reads the app-wide network manager, password checks built
 * on PhoneValidator, and text and color setters for TextViews. The network and password checks
 * show a toast from a string resource when they fail. They return false at the first rule that
 * fails.
 */
package com.branoro.mall.base.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.TextView;

import com.branoro.mall.App;
import com.branoro.mall.R;
import com.branoro.mall.util2.CalendarUtils;
import com.branoro.mall.util2.PhoneValidator;
import com.branoro.mall.util2.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NetworkUtils {
	
	// 获取明天零点与该日期零点相差的天数(今天为1), 日期为0时返回0
	public static int daysBetween(long dateValue) {
		// Both dates are cut to midnight before subtracting, so any time today gives 1, yesterday
		// 2, and a time tomorrow 0; the division truncates toward zero.
		Calendar targetDate = Calendar.getInstance();
		if (dateValue == 0) { // 不存在的日期
			return 0;
		} else {
			// 要比较的时间
			targetDate.setTimeInMillis(dateValue);
			CalendarUtils.clearTime(targetDate);
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());
		today.add(Calendar.DAY_OF_YEAR, 1); // 加一天
		CalendarUtils.clearTime(today);
		return (int)((today.getTimeInMillis() - targetDate.getTimeInMillis()) / 1000 / 3600 / 24);
	}
	
	public static String getErrorMessage(Context context, int errcode) {
		// Only -101 and -104 have messages; any other code returns an empty string.
		int errid = 0;
		switch (errcode) {
			case -101: {
				errid = R.string.networkError;
				break;
			}
			case -104: {
				errid = R.string.serverError;
				break;
			}
		}
		return errid != 0 ? context.getString(errid) : "";
	}
	
	public static String formatRelativeTime(Context context, long timeMillis) {
		String text = "";
		long dtime = System.currentTimeMillis() - timeMillis;
		// Anything under a minute, including future times where the difference is negative, uses
		// formatMinutesAgo with 1; e.g. 150000 ms gives 2 minutes, 7200000 ms gives 2 hours.
		if (dtime < 60 * 1000) {
			text = context.getString(R.string.formatMinutesAgo, 1);
		} else if (dtime < 60 * 60 * 1000) {
			long n = dtime / 1000 / 60;
			text = context.getString(R.string.formatMinutesAgo, n);
		} else if (dtime < 24 * 60 * 60 * 1000) {
			long n = dtime / 1000 / 3600;
			text = context.getString(R.string.formatHoursAgo, n);
		} else if (dtime < 7 * 24 * 60 * 60 * 1000) {
			long n = dtime / 1000 / 86400;
			text = context.getString(R.string.formatDayAgo, n);
		} else {
		    Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
			// From seven days on, the absolute date is formatted with the pattern from
			// formatDateYearMonthDay.
			SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.formatDateYearMonthDay));
			text = format.format(new Date(timeMillis));
		}
		return text;
	}
	
	public static boolean isNetworkConnected(Context context) {
		// Shows the connect-network toast when offline.
		return isNetworkConnected(context, true);
	}
	
	/**
	 * check if the string is matching the password rules.
	 * if it matches, return true.
	 * otherwise, return false and toast error message.
	 */
	public static boolean checkPasswordValid(Context context, String password) {
		// The length rule is checked before the character rule, so only the first failure is
		// reported.
		if (!PhoneValidator.isPasswordLength(password)) {
			ToastUtils.showToastRes(context, R.string.passwordInvalidLengthTip);
			return false;
		}
		if (!PhoneValidator.hasOnlyValidChars(password)) {
			ToastUtils.showToastRes(context, R.string.passwordInvalidCharsetTip);
			return false;
		}
		
		return true;
	}
	
	public static boolean checkPasswordStrong(Context context, String password) {
		if (!PhoneValidator.isPasswordLength(password)) {
			ToastUtils.showToastRes(context, R.string.passwordInvalidLengthTip);
			return false;
		}
		if (!PhoneValidator.hasOnlyValidChars(password)) {
			ToastUtils.showToastRes(context, R.string.passwordInvalidCharsetTip);
			return false;
		}
		// Adds a third rule on top of checkPasswordValid: the password must also pass
		// PhoneValidator.hasMultipleCharTypes.
		if (!PhoneValidator.hasMultipleCharTypes(password)) {
			ToastUtils.showToastRes(context, R.string.passwordInvalidAtLeastTwoCharsetTip);
			return false;
		}
		return true;
	}
	
	public static boolean isNetworkConnected(Context context, boolean display) {
		// The context is used only for the toast; connectivity comes from the app-wide network
		// manager.
		if (!App.getInstance().getNetworkManager().getState().isConnected()) {
			if (display) {
				ToastUtils.showToastRes(context, R.string.pleaseConnectNetwork);
			}
			return false;
		}
		return true;
	}

	public static boolean setTextAndColor(TextView textView, String title, String color) {
		// Either value empty leaves the TextView unchanged.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(color)) {
			return false;
		}
		textView.setText(title);
		textView.setBackgroundColor(parseColorOrDefault(textView.getContext(), color));
		return true;
	}

	/**
	 * 将时间戳格式化为日期时间字符串
	 */
	public static String formatDateTime(Context context, long timeMillis) {
        // 是否属于今天
		boolean isToday = CalendarUtils.isToday(timeMillis);
        // 是否属于本年
        boolean isCurrentYear = CalendarUtils.isSameYear(timeMillis);

        Time time = new Time();
        time.set(timeMillis);
        int year = time.year;
        int month = time.month + 1;
        int day = time.monthDay;
        int hour = time.hour;
        int minute = time.minute;

        String fmin;
        // Minutes are padded to two digits, e.g. 5 becomes "05"; the hour is passed unpadded.
        if (minute < 10) {
            fmin = String.format("0%s", minute);
        } else {
            fmin = String.valueOf(minute);
        }

		String timeText;
		// Today shows hour and minute, another day this year adds month and day, and older times
		// add the year.
		if (isToday) {
			int id = R.string.formatHourMinute;
			timeText = context.getString(id, hour, fmin);
		} else if (isCurrentYear) {
			int id = R.string.formatMonthDayHourMinute;
			timeText = context.getString(id, month, day, hour, fmin);
		} else {
			int id = R.string.formatYearMonthDayHourMinute;
			timeText = context.getString(id, year, month, day, hour, fmin);
		}

		return timeText;
	}
	
	public static void setPromotionText(TextView tv, String prodtTitle, String promotionName) {
		// 设置商品标题和活动标签
		if (TextUtils.isEmpty(promotionName)) {
			tv.setText(prodtTitle);
		} else {
			int id = R.string.product_title_promotion_format;
			// The promotion name is the first format argument and the title the second; the result
			// is rendered as HTML.
			String text = String.format(tv.getContext().getString(id), promotionName, prodtTitle);
			tv.setText(Html.fromHtml(text));
		}
	}
	
	/**
	 * 解析颜色字串, 解析失败时, 使用商品活动标签颜色作为缺省值.
	 * @return 颜色
	 */
	public static int parseColorOrDefault(Context context, String colors) {
		int color = 0;
		// Any exception from parsing, such as an unknown format, falls back to the product label
		// color resource.
		try {
			color = Color.parseColor(colors);
		} catch (Exception e) {
			color = context.getResources().getColor(R.color.product_label_active_bg);
		}
		return color;
	}
}
