/*
 * Turns UrlWithHeaders models into OkHttpPostFetcher instances, first passing each model through a
 * urlCache that every loader from the same Factory shares.
 */
package com.branoro.mall.util.glide;

import android.content.Context;

import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

public class GlideUrlLoader implements com.bumptech.glide.load.model.stream.StreamModelLoader<UrlWithHeaders> {
    private final OkHttpClient client;
    private final ModelCache<UrlWithHeaders, UrlWithHeaders> urlCache;

    public GlideUrlLoader(OkHttpClient client, ModelCache<UrlWithHeaders, UrlWithHeaders> urlCache) {
        this.client = client;
        this.urlCache = urlCache;
    }

    @Override
    public com.bumptech.glide.load.data.DataFetcher<InputStream> getResourceFetcher(UrlWithHeaders model, int width, int height) {
        // With a non-null urlCache, the lookup get(model, 0, 0) decides which object goes to the
        // fetcher. A non-null result replaces model with the stored instance, along with any
        // encoded URL it has cached. A null result stores model under itself. A null urlCache
        // sends model straight through.
        UrlWithHeaders urlWithHeaders = model;
        if (urlCache != null) {
            urlWithHeaders = urlCache.get(model, 0, 0);
            if (urlWithHeaders == null) {
                urlCache.put(model, 0, 0, model);
                urlWithHeaders = model;
            }
        }
        return new OkHttpPostFetcher(urlWithHeaders, client);
    }

    public static class Factory implements ModelLoaderFactory<UrlWithHeaders, InputStream> {
        private final OkHttpClient client;
        /**
         * One urlCache, built with 500, lives per Factory and is handed to every loader it
         * creates.
         */
        private final ModelCache<UrlWithHeaders, UrlWithHeaders> urlCache = new ModelCache<>(500);

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<UrlWithHeaders, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new GlideUrlLoader(client, urlCache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
