/*
 * Static checks for phone numbers, password length and character classes, email addresses and
 * inviter codes. isMobile, isPasswordLength, isEmail and isShortEnough return false for null or
 * empty input.
 */
package com.branoro.mall.util2;

import android.text.TextUtils;

public class PhoneValidator {

    public static boolean isMobile(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // matches must cover the whole string: exactly 11 digits starting with 1. "10000000000"
        // passes; a leading "+" or a 12th digit fails.
        return phone.matches("[1]\\d{10}");
    }

    public static boolean isPasswordLength(String psw) {
        boolean result = false;
        if (!TextUtils.isEmpty(psw)) {
            int len = psw.length();
            // Bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
            result = len >= 6 && len <= 20;
        }
        return result;
    }

    public static boolean hasOnlyValidChars(String psw) {
        // An empty string returns true because the loop never runs. Any character missing from
        // charMap, such as a space or a non-ASCII letter, makes the result false.
        boolean result = true;
        String charMap = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+{}|:\"<>?`-=[]\\;',./";
        int len = psw.length();
        for (int i = 0; i < len; i++) {
            char ch = psw.charAt(i);
            result = charMap.indexOf(ch) >= 0;
            if (!result) {
                break;
            }
        }
        return  result;
    }

    public static boolean hasMultipleCharTypes(String psw) {
        boolean result = false;
        String num = "0123456789";
        String eg = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String sign = "~!@#$%^&*()_+{}|:\"<>?`-=[]\\;',./";

        int typeCount = 0;
        int len = psw.length();
        boolean hasNum = false;
        boolean hasEg = false;
        boolean hasSign = false;
        // Returns true as soon as two of the three classes have appeared; for "abc1" that happens
        // at '1'. Characters outside all three sets count toward no class.
        for (int i = 0; i < len; i++) {
            char ch = psw.charAt(i);
            if (num.indexOf(ch) >= 0) {
                hasNum = true;
            } else if (eg.indexOf(ch) >= 0) {
                hasEg = true;
            } else if (sign.indexOf(ch) >= 0) {
                hasSign = true;
            }
            typeCount = (hasNum ? 1 : 0) + (hasEg ? 1 : 0) + (hasSign ? 1 : 0);
            result = typeCount > 1;
            if (result) {
                break;
            }
        }

        return  result;
    }

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        String regex = "^([-_]?[a-zA-Z0-9]++)*@([-_]?[a-zA-Z0-9]++)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
        return email.matches(regex);
    }

    public static boolean isShortEnough(String inviter) {
        // Counts chars, allowing at most 10; null or empty fails.
        return !TextUtils.isEmpty(inviter) && inviter.length() <= 10;
    }

}
