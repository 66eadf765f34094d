/*
 * Converts between numbers and display strings: parsing delegates to Double.valueOf, and the
 * formatters print whole values without a fraction and all other values through the shared
 * two-decimal pattern.
 */
package com.branoro.mall.util2;

import java.text.DecimalFormat;

public class NumberFormatUtils {

    private static DecimalFormat oneDecimalFormat = new DecimalFormat("#0.0");
    private static DecimalFormat twoDecimalFormat = new DecimalFormat("#0.00");

    public static double parseDouble(String d) {
        return Double.valueOf(d);
    }

    /**
     * Whole values drop the fraction, so 3.0 gives "3"; any other value gets two decimals, so
     * 3.456 gives "3.46".
     */
    public static String toTrimmedString(double v) {
        if ((double) 0 == (v - (long) v))
            return "" + (long) v;
        return twoDecimalFormat.format(v);
    }

    public static String toTrimmedString(float v) {
        if ((float) 0 == (v - (int) v))
            return "" + (int) v;
        return twoDecimalFormat.format(v);
    }

    public static String formatTwoDecimals(double v) {
        return twoDecimalFormat.format(v);
    }

    public static String formatTwoDecimals(float v) {
        return twoDecimalFormat.format(v);
    }


}
