/*
 * Hides characters from index 3 onward behind asterisks, covering at most four of them.
 */
package com.branoro.mall.util;

import android.text.TextUtils;

public class TextMasker {

    /**
     * Null or empty input gives "", and strings of up to four characters come back unchanged.
     * Examples: "abcdefghijk" becomes "abc****hijk", "abcdef" becomes "abc**f" and "abcde" becomes
     * "abc*e".
     */
    public static String maskMiddle(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(source);
        if (builder.length() > 7) {
            builder.replace(3, 7, "****");
        } else if (builder.length() > 6) {
            builder.replace(3, 6, "***");
        } else if (builder.length() > 5) {
            builder.replace(3, 5, "**");
        } else if (builder.length() > 4) {
            builder.replace(3, 4, "*");
        }
        return builder.toString();
    }

}
