/*
 * Bundles an image URL with two header sets so it can be fetched and used as a key. The
 * constructor checks its inputs, and the encoded URL is computed once on first use. equals and
 * hashCode cover the raw URL, the optional extra key/value list and the headers object.
 */
package com.branoro.mall.util.glide;

import android.net.Uri;
import android.text.TextUtils;

import com.branoro.mall.base.datasource.request.KeyValueList;

public class UrlWithHeaders {

    private final KeyValueList<String, String> extraHeaders;

    private final com.bumptech.glide.load.model.Headers headers;
    private final String url;
    private String encodedUrl;

    /**
     * An empty or null url and a null headers object are rejected, but extraHeaders may be null.
     */
    public UrlWithHeaders(String url, KeyValueList<String, String> extraHeaders, com.bumptech.glide.load.model.Headers headers) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("String url must not be empty or null: " + url);
        }
        if (headers == null) {
            throw new IllegalArgumentException("Headers must not be null");
        }

        this.url = url;
        this.extraHeaders = extraHeaders;
        this.headers = headers;
    }

    /**
     * Encodes on the first call and caches the result. Characters in the allowed set, including
     * '%' and '/', pass unchanged, so an existing %20 is kept while a space becomes %20.
     */
    private String encodeUrl() {
        if (TextUtils.isEmpty(encodedUrl)) {
            encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        }

        return encodedUrl;
    }

    public String getEncodedUrl() {
        return encodeUrl();
    }

    public com.bumptech.glide.load.model.Headers getHeaders() {
        return headers;
    }

    public KeyValueList<String, String> getExtraHeaders() {
        return extraHeaders == null ? new KeyValueList<String, String>() : extraHeaders;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UrlWithHeaders that = (UrlWithHeaders) o;

        // Compares the raw extraHeaders field, so a null list and an empty one are not equal, even
        // though getExtraHeaders returns an empty list for both.
        return url.equals(that.url)
                && (extraHeaders != null ? extraHeaders.equals(that.extraHeaders) : that.extraHeaders == null)
                && headers.equals(that.headers);

    }

    @Override
    public int hashCode() {
        int result = url.hashCode();
        result = 31 * result + (extraHeaders != null ? extraHeaders.hashCode() : 0);
        result = 31 * result + headers.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return getUrl() + "\n" + String.valueOf(extraHeaders) + "\n" + headers.toString();
    }
}
