/*
 * Fetches an image by POSTing to the model's encoded URL. openStream sends the model's extra
 * key/value list as a form body, copies every header entry and executes the call on the calling
 * thread. It keeps the response body and stream in fields so that cleanup() can close both later.
 * cancel() sets a volatile flag that openStream reads only after the call returns.
 */
package com.branoro.mall.util.glide;

import com.bumptech.glide.Priority;
import com.branoro.mall.base.datasource.request.RequestUtils;
import com.branoro.mall.util2.IoUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpPostFetcher implements com.bumptech.glide.load.data.DataFetcher {
    private final OkHttpClient client;
    private final UrlWithHeaders model;
    private InputStream stream;
    private ResponseBody responseBody;
    private volatile boolean cancelled;

    public OkHttpPostFetcher(UrlWithHeaders model, OkHttpClient client) {
        this.model = model;
        this.client = client;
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
        RequestBody body = RequestUtils.createFormBody(model.getExtraHeaders());
        Request.Builder builder = new Request.Builder()
                .url(model.getEncodedUrl())
                .post(body);

        // header() replaces any earlier value with the same name, so each name is sent with a
        // single value.
        for (Map.Entry<String, String> headerEntry : model.getHeaders().getHeaders().entrySet()) {
            builder.header(headerEntry.getKey(), headerEntry.getValue());
        }

        Request request = builder.build();
        Response response = client.newCall(request).execute();

        // The flag is read after execute() returns, so a cancelled fetch still completes the
        // request, then returns null and stores neither body nor stream.
        if (cancelled) {
            OkHttpUtils.closeBody(response.body());
            return null;
        }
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
        return model.getUrl();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
