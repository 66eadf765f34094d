/*
 * Splits a URL into a base, a map of decoded query parameters and a decoded fragment, lets callers
 * change the parameters, and joins the parts back together with encoding. parse and toUrlString
 * use UTF-8; parseWithCharset and build take any charset.
 */
package com.branoro.mall.util2;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlBuilder {

    protected String baseUrl;
    /**
     * Stays null until parsing finds a non-empty query or putParam is called, and every reader
     * checks for null.
     */
    protected Map<String, String> params;
    protected String fragment;

    /**
     * 以UTF-8编码解析URL
     * @param url 待解析的URL字符串
     * @return 返回解析后的UrlBuilder实例，编码不支持时返回null
     */
    public static UrlBuilder parse(String url) {
        // Returns null only when the charset is unsupported.
        UrlBuilder urlBuilder = null;
        try {
            urlBuilder = new UrlBuilder();
            urlBuilder.parseWithCharset(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            urlBuilder = null;
        }
        return urlBuilder;
    }

    public String toUrlString() {
        String url = "";
        try {
            // If encoding fails, the empty string set above is returned.
            url = build("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 将参数字段添加到UrlBuilder中
     * @param name 参数名
     * @param value 参数值，若该值为null，则删除此字段
     */
    public void putParam(String name, String value) {
        // A null value removes the name, so putParam("a", null) acts like removeParam("a").
        if (params == null) {
            params = new HashMap<>();
        }
        if (value != null) {
            params.put(name, value);
        } else {
            params.remove(name);
        }
    }

    /**
     * 指定编码方式解析URL字符串
     * @param url 待解析的URL
     * @param charset 字符集
     * @throws UnsupportedEncodingException
     */
    public void parseWithCharset(String url, String charset)
            throws UnsupportedEncodingException {
        // The fragment is cut at the last '#' first, so a '?' inside the fragment is never taken
        // as the query start.
        int fragmentIndex = url.lastIndexOf("#");
        if (fragmentIndex != -1) {
            fragment = URLDecoder.decode(url.substring(fragmentIndex + 1), charset);
            url = url.substring(0, fragmentIndex);
        }
        int queryIndex = url.indexOf("?");
        if (queryIndex != -1) {
            baseUrl = url.substring(0, queryIndex);
            if (queryIndex != url.length() - 1) {
                params = new HashMap<>();
                String queryString = url.substring(queryIndex + 1);
                // A repeated name keeps its last value: "a=1&a=2" stores a=2.
                String[] pairs = queryString.split("&");
                for (int i = 0; i < pairs.length; i++) {
                    // Only the first '=' splits, so "k=x=y" maps k to "x=y".
                    int equalIndex = pairs[i].indexOf("=");
                    if (equalIndex != -1) {
                        String name = URLDecoder.decode(pairs[i].substring(0, equalIndex), charset);
                        String value = URLDecoder.decode(pairs[i].substring(equalIndex + 1), charset);
                        params.put(name, value);
                    } else {
                        String name = URLDecoder.decode(pairs[i], charset);
                        params.put(name, "");
                    }
                }
            }
        } else {
            baseUrl = url;
        }
    }


    /**
     * 判断是否包含某个参数字段
     * @param name 参数字段名称
     * @return 若包含返回true，否则返回false
     */
    public boolean hasParam(String name) {
        return params == null ? false : params.containsKey(name);
    }

    /**
     * 删除某个字段
     * @param name 字段名称
     */
    public void removeParam(String name) {
        if (params != null) {
            params.remove(name);
        }
    }

    /**
     * 以指定charset拼接URL
     * @param charset 字符集
     * @return 拼接好的URL字符串
     * @throws UnsupportedEncodingException
     */
    public String build(String charset) throws UnsupportedEncodingException {
        StringBuilder urlStringBuilder = new StringBuilder();
        urlStringBuilder.append(baseUrl);
        if (params != null && !params.isEmpty()) {
            urlStringBuilder.append("?");
            // Parameter order follows HashMap iteration, not the order in which the parameters
            // were parsed.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlStringBuilder.append(URLEncoder.encode(entry.getKey(), charset));
                // A name with an empty value is written without '=', so {b=""} becomes "b".
                if (!TextUtils.isEmpty(entry.getValue())) {
                    urlStringBuilder.append("=");
                    urlStringBuilder.append(URLEncoder.encode(entry.getValue(), charset));
                }
                urlStringBuilder.append("&");
            }
            // Drops the '&' written after the last pair.
            urlStringBuilder.deleteCharAt(urlStringBuilder.length() - 1);
        }
        if (!TextUtils.isEmpty(fragment)) {
            urlStringBuilder.append("#");
            // URLEncoder form-encodes the fragment, so a space becomes '+'.
            urlStringBuilder.append(encodeFragment(fragment, charset));
        }
        return urlStringBuilder.toString();
    }

    private static String encodeFragment(String fragment, String charset)
            throws UnsupportedEncodingException {
        return URLEncoder.encode(fragment, charset)
                .replace("%2F", "/").replace("%3F", "?").replace("%3A", ":").replace("%40", "@")
                .replace("%21", "!").replace("%24", "$").replace("%26", "&").replace("%27", "'")
                .replace("%28", "(").replace("%29", ")").replace("%2C", ",").replace("%3B", ";")
                .replace("%3D", "=");
    }

}
