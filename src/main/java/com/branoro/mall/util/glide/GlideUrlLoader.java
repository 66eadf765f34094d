/*
 * Turns UrlWithHeaders models into OkHttpPostFetcher instances, first passing each model through a
 * urlCache that every loader from the same Factory shares.
 */
package com.branoro.mall.util.glide;

import android.content.Context;

import com.bumptech.glide.load.c.k;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

public class GlideUrlLoader implements com.bumptech.glide.load.c.b.d<UrlWithHeaders> {
    private final OkHttpClient client;
    private final k<UrlWithHeaders, UrlWithHeaders> urlCache;

    public GlideUrlLoader(OkHttpClient client, k<UrlWithHeaders, UrlWithHeaders> urlCache) {
        this.client = client;
        this.urlCache = urlCache;
    }

    @Override
    public com.bumptech.glide.load.a.c<InputStream> a(UrlWithHeaders model, int width, int height) {
        // With a non-null urlCache, the lookup a(model, 0, 0) decides which object goes to the
        // fetcher. A non-null result replaces model with the stored instance, along with any
        // encoded URL it has cached. A null result stores model under itself. A null urlCache
        // sends model straight through.
        UrlWithHeaders urlWithHeaders = model;
        if (urlCache != null) {
            urlWithHeaders = urlCache.a(model, 0, 0);
            if (urlWithHeaders == null) {
                urlCache.a(model, 0, 0, model);
                urlWithHeaders = model;
            }
        }
        return new OkHttpPostFetcher(urlWithHeaders, client);
    }

    public static class Factory implements m<UrlWithHeaders, InputStream> {
        private final OkHttpClient client;
        /**
         * One urlCache, built with 500, lives per Factory and is handed to every loader it
         * creates.
         */
        private final k<UrlWithHeaders, UrlWithHeaders> urlCache = new k<>(500);

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public l<UrlWithHeaders, InputStream> a(Context context, com.bumptech.glide.load.c.c multiFactory) {
            return new GlideUrlLoader(client, urlCache);
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }
}
