/*
 * Formats timestamps and Dates into numeric and Chinese display strings, and compares dates with
 * today. The pattern formatters share one static SimpleDateFormat, and each applies its own
 * pattern right before formatting, so no pattern carries over from an earlier call.
 * formatSmartDate picks among these formatters based on isToday and whether the date is in the current year.
 */
package com.branoro.mall.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Shared by every pattern method, each of which reapplies its pattern before use.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat();

    /**
     * 格式化成字符串
     * @param milliseconds 时间戳，单位毫秒。
     * @return 如：yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long milliseconds) {
        formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(milliseconds);
        return formatter.format(date);
    }

    public static boolean isToday(Date date) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date);
        c2.setTime(new Date());
        // Year, day of month and day of year must all match the current date.
        if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
            return false;
        }
        if (c1.get(Calendar.DATE) != c2.get(Calendar.DATE)) {
            return false;
        }
        if (c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        return true;
    }

    public static String formatDate(long milliseconds) {
        formatter.applyPattern("yyyy-MM-dd");
        Date date = new Date(milliseconds);
        return formatter.format(date);
    }

    public static boolean isSameDay(Date date) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date);
        c2.setTime(new Date());
        // Only the day of year is compared. Dates with the same day number in different years,
        // such as the 60th day of two non-leap years, return true.
        if (c1.get(Calendar.DAY_OF_YEAR) != c2.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }
        return true;
    }

    public static String formatDateDots(long milliseconds) {
        formatter.applyPattern("yyyy.MM.dd");
        Date date = new Date(milliseconds);
        return formatter.format(date);
    }

    public static String formatTime(Date date) {
        formatter.applyPattern("HH:mm");
        return formatter.format(date);
    }

    public static String formatMonthDay(long milliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        // Calendar.MONTH counts from 0, hence the +1. March 5 gives "3月5日".
        return (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日";
    }

    public static String formatChineseDate(Date date) {
        formatter.applyPattern("yyyy年MM月dd日");
        return formatter.format(date);
    }
    /** 格式化时长 */
    public static String formatDuration(long durationInMilliseconds) {
        String text = "";
        // For 90061000 ms: 1 day (86400000), then 3661000 ms left gives 1 hour, 1 minute and 1
        // second, producing "1天1小时1分1秒".
        int day = (int)(durationInMilliseconds / (24 * 60 * 60 * 1000));
        if (day > 0) {
            text = day + "天";
        }

        int hour = (int)((durationInMilliseconds % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
        // Hours appear whenever there is a day, even at zero. A zero minute is skipped and seconds
        // always appear: 86405000 ms gives "1天0小时5秒" and 59000 gives "59秒".
        if (hour > 0 || day > 0) {
            text += hour + "小时";
        }

        int minute = (int)((durationInMilliseconds % (60 * 60 * 1000)) / (60 * 1000));
        if (minute > 0) {
            text += minute + "分";
        }

        int second = (int)((durationInMilliseconds % (60 * 1000)) / 1000);
        text += second + "秒";

        return text;
    }

    public static String formatMonthDayHour(long milliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliseconds);
        return (cal.get(Calendar.MONTH) + 1) + "月"
                + cal.get(Calendar.DAY_OF_MONTH) + "日"
                + cal.get(Calendar.HOUR_OF_DAY) + "时";
    }

    /**
     * Smartly format a given time.
     */
    public static String formatSmartDate(long timeInMilliseconds) {
        String time = "";
        // Zero or negative timestamps give "".
        if (timeInMilliseconds > 0) {
            final Date date = new Date(timeInMilliseconds);
            if (DateUtils.isToday(date)) {
                time = DateUtils.formatTime(date);
            } else if (!CalendarUtils.isSameYear(timeInMilliseconds)) {
                time = DateUtils.formatChineseDate(date);
            } else {
                time = DateUtils.formatMonthDay(timeInMilliseconds);
            }
        }
        return time;
    }
}
