/*
 * Fetches an image with a plain GET. openStream builds the request from the URL given by
 * glideUrl.toStringUrl(), adds every entry of glideUrl.getHeaders() and executes the call on the
 * calling thread. It stores the response body and stream so that cleanup() can close them.
 * cancel() sets a volatile flag that is checked only after the call has returned.
 */
package com.branoro.mall.util.glide;

import com.bumptech.glide.Priority;
import com.branoro.mall.util2.IoUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpStreamFetcher implements com.bumptech.glide.load.data.DataFetcher {
    private final OkHttpClient client;
    private final com.bumptech.glide.load.model.GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;
    private volatile boolean cancelled;

    public OkHttpStreamFetcher(OkHttpClient client, com.bumptech.glide.load.model.GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public Object loadData(Priority priority) throws IOException {
        return openStream(priority);
    }

    @Override
    public void cleanup() {
        IoUtils.closeQuietly(stream);
        OkHttpUtils.closeBody(responseBody);
    }

    public InputStream openStream(Priority priority) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(glideUrl.toStringUrl());

        for (Map.Entry<String, String> headerEntry: glideUrl.getHeaders().entrySet()) {
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = builder.build();
        Response response = client.newCall(request).execute();

        if (cancelled) {
            OkHttpUtils.closeBody(response.body());
            return null;
        }
        // Any status outside 200–299 becomes an IOException carrying the code and message; a
        // cancelled call has already returned null before this check.
        if (!response.isSuccessful()) {
            OkHttpUtils.closeBody(response.body());
            throw new IOException("Request failed " + response.code() + ": " + response.message());
        }

        responseBody = response.body();
        stream = OkHttpUtils.getBodyStream(responseBody);

        return stream;
    }

    @Override
    public String getId() {
        // Returns glideUrl.getCacheKey(), while the request itself uses glideUrl.toStringUrl().
        return glideUrl.getCacheKey();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
