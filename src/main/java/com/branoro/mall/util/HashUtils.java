/*
 * Static helpers that format a timestamp as a day string, produce lowercased MD5 hashes in single,
 * double and salted forms, and test one bit of a flag.
 */
package com.branoro.mall.util;

import com.branoro.mall.util2.Md5Utils;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HashUtils {

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device's default time zone; for example, 0
     * gives 1970-01-01 in UTC.
     */
    public static String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Returns null when MD5 is unavailable, so callers must handle null.
     */
    public static String hash(String text) {
        String ret = null;
        try {
            ret = Md5Utils.md5(text).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Computes md5(md5(md5(text)) + salt + username), lowercasing after each step. The salt comes
     * before the username in the final input.
     */
    public static String saltedHash(String text, String username, String salt) {
        String ret = null;
        try {
            ret = Md5Utils.md5(text).toLowerCase();
            ret = Md5Utils.md5(ret).toLowerCase();
            ret = Md5Utils.md5(ret + salt + username).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String doubleHash(String text) {
        String ret = null;
        try {
            ret = Md5Utils.md5(text).toLowerCase();
            ret = Md5Utils.md5(ret).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True only when the bit worth 2 is set: 6 masks to 2 and gives true, while 5 masks to 0 and
     * gives false.
     */
    public static boolean hasFlag(long flag) {
        flag &= 2L;
        return flag == 2L;
    }

}
