/*
 * Builds the OkHttpClient used for image fetches and helps the fetchers read and release response
 * bodies. The client follows redirects, including between http and https, keeps every cookie
 * through PersistentCookieStore and uses the socket factory from SslUtils.
 */
package com.branoro.mall.util.glide;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.mall.base.datasource.request.PersistentCookieStore;
import com.branoro.mall.base.datasource.request.SslUtils;
import com.branoro.mall.util2.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

public class OkHttpUtils {
    public static OkHttpClient createClient(Context context) {
        // Only the application context reaches the cookie store, so the client holds no reference
        // to the caller's own context.
        Context applicationContext = context.getApplicationContext();

        OkHttpClient client = new OkHttpClient();
        // Connecting may take up to 10 seconds, and each read or write may then wait up to 60.
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setWriteTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        client.setFollowRedirects(true);
        client.setFollowSslRedirects(true);

        // set cookie
        PersistentCookieStore cookieStore = new PersistentCookieStore(applicationContext);
        CookieManager manager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
        client.setCookieHandler(manager);
        client.setSslSocketFactory(SslUtils.getSslSocketFactory());

        return client;
    }

    public static void closeBody(ResponseBody body) {
        // A null body is skipped and a failed close is only printed, so the fetchers can call this
        // after a failed or cancelled fetch.
        if (body != null) {
            try {
                body.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static InputStream getBodyStream(ResponseBody body) throws IOException {
        // The content type's text decides the path. When it is empty, the byte stream goes with
        // contentLength to ContentLengthInputStream.obtain; otherwise the type is logged and the
        // raw byte stream is returned. A missing content type counts as empty.
        String contentEncoding = body.contentType() == null ? null : body.contentType().toString();
        InputStream stream;
        if (TextUtils.isEmpty(contentEncoding)) {
            long contentLength = body.contentLength();
            stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(body.byteStream(), contentLength);
        } else {
            Logger.debug("Glide", "Got non empty content encoding: " + contentEncoding);
            stream = body.byteStream();
        }
        return stream;
    }
}
