/*
 * Joins a base address and a path with exactly one slash between them, and can append a UTF-8
 * form-encoded query string.
 */
package com.branoro.mall.base.datasource.request;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * URL工具类
 *
 */
public class UrlUtils {

    /**
     * 添加全地址的host
     *
     * @param urlAttach 需要添加的后续路径
     * @return 完整的请求地址
     */
    public static String buildApiUrl(String urlAttach) {
	// Uses a fixed base address and adds no query.
	String url = joinUrl("https://mall.example", urlAttach, null);
        return url;
    }

    /**
     * 拼接基础地址和路径，并附加查询参数
     *
     * @param baseUrl 基础地址
     * @param urlAttach 需要添加的后续路径
     * @param urlQueries 查询参数，可以为空
     * @return 完整的请求地址
     */
    public static String joinUrl(String baseUrl, String urlAttach, List<NameValuePair> urlQueries) {
        String urlString;
        // Example: a base ending in / plus /goods drops one slash, and a base without / plus goods
        // adds one. When exactly one side has the slash, the two are joined as they are.
        if (baseUrl.endsWith("/") && urlAttach.startsWith("/")) {
            urlString = baseUrl + urlAttach.substring(1);
        } else if (!baseUrl.endsWith("/") && !urlAttach.startsWith("/")) {
            urlString = baseUrl + "/" + urlAttach;
        } else {
            urlString = baseUrl + urlAttach;
        }

        // A null or empty query list leaves the URL without a query string.
        if (urlQueries != null && !urlQueries.isEmpty()) {
            String query = URLEncodedUtils.format(urlQueries, "UTF-8");
            if (query.startsWith("?")) {
                urlString += query;
            } else {
                urlString += "?" + query;
            }
        }
        return urlString;

    }
}
