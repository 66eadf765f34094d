/*
 * Compares millisecond timestamps with the current date, using Calendar.getInstance and therefore
 * the device's default time zone. isToday zeroes the time-of-day fields on both calendars and
 * compares the resulting millis. isSameYear compares only the YEAR fields.
 */
package com.branoro.mall.util2;

import java.util.Calendar;

public final class CalendarUtils {
    /**
     * Changes the passed calendar in place, leaving only its date (midnight).
     */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static boolean isToday(long milliseconds) {
        Calendar hisCalendar = Calendar.getInstance();
        hisCalendar.setTimeInMillis(milliseconds);
        clearTime(hisCalendar);

        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(System.currentTimeMillis());
        clearTime(curCalendar);
        // 09:00 and 23:59 on the same date both become that midnight and compare equal. 23:59 and
        // 00:01 on the next date do not.
        return (curCalendar.getTimeInMillis() == hisCalendar.getTimeInMillis());
    }

    public static boolean isSameYear(long milliseconds) {
        Calendar hisCalendar = Calendar.getInstance();
        hisCalendar.setTimeInMillis(milliseconds);

        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(System.currentTimeMillis());
        return (curCalendar.get(Calendar.YEAR) == hisCalendar.get(Calendar.YEAR));
    }
}
