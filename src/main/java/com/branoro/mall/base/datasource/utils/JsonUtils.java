/*
 * Static helpers that read org.json values with fallbacks instead of exceptions. They cover error
 * code and message under either of two key spellings, strings that stay null for missing or
 * JSON-null keys, arrays as String arrays or lists, times as milliseconds, and URLs with a scheme
 * added. Missing data gives 0, null or an empty string, depending on the helper.
 */
package com.branoro.mall.base.datasource.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    public static int getErrorCode(JSONObject json) {
        // Uses errcode whenever that key exists, even if its value is not a number, and otherwise
        // errCode; optInt gives 0 when neither holds an int.
        return json.has("errcode") ? json.optInt("errcode") : json.optInt("errCode");
    }

    public static String getErrorMessage(JSONObject json) {
        String msg = getStringOrNull(json, "errmsg");
        // A missing or empty errmsg falls back to errMsg, which may itself be null.
        return TextUtils.isEmpty(msg) ? getStringOrNull(json, "errMsg") : msg;
    }

    /**
     * Returns null, not an empty array, for a null or empty JSONArray; JSON null entries stay null
     * instead of becoming the text "null".
     */
    public static String[] toStringArray(JSONArray json) {
        String[] array = null;
        if (json != null && json.length() >= 1) {
            array = new String[json.length()];
            for (int i = 0; i < json.length(); i++) {
                array[i] = json.isNull(i) ? null : json.optString(i);
            }
        }
        return array;
    }

    public static long getSecondsAsMillis(JSONObject json, String key) {
        // Treats the stored value as seconds, so 1500 gives 1500000; a missing or non-numeric key
        // gives 0.
        return json.optLong(key) * 1000;
    }

    public static String getStringOrNull(JSONObject json, String key) {
        // isNull is true both for a missing key and for an explicit JSON null, so both give null.
        return json.isNull(key) ? null : json.optString(key);
    }

    public static long getDateMillisDefault(JSONObject json, String key) {
        return getDateMillis(json, key, "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * Parses with the given pattern in the default locale and time zone. Empty text or any parse
     * failure returns 0 after printing the stack trace.
     */
    public static long getDateMillis(JSONObject json, String key, String format) {
        long millis = 0;
        String text = getStringOrNull(json, key);
        if (!TextUtils.isEmpty(text)) {
            try {
                SimpleDateFormat format1 = new SimpleDateFormat(format);
                Date date = format1.parse(text);
                millis = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return millis;
    }

    /**
     * A missing or empty value becomes "", and a protocol-relative value starting with // gets
     * http: put in front.
     */
    public static String getUrl(JSONObject json, String key) {
        String url = getStringOrNull(json, key);
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else if (url.startsWith("//")) {
            url = "http:" + url;
        }
        return url;
    }

    /**
     * Same rules as toStringArray, but the result is an ArrayList; a null or empty array gives
     * null.
     */
    public static List<String> toStringList(JSONArray array) {
        List<String> list = null;
        if (array != null && array.length() >= 1) {
            list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : array.optString(i));
            }
        }
        return list;
    }
}
