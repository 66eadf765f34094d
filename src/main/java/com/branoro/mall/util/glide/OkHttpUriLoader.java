/*
 * Supplies OkHttpStreamFetcher instances for com.bumptech.glide.load.model.GlideUrl models, and every loader
 * and fetcher shares the one OkHttpClient handed to the Factory.
 */
package com.branoro.mall.util.glide;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

public class OkHttpUriLoader implements ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> {
    private final OkHttpClient client;

    public OkHttpUriLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public com.bumptech.glide.load.data.DataFetcher<InputStream> getResourceFetcher(com.bumptech.glide.load.model.GlideUrl model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }

    public static class Factory implements ModelLoaderFactory<com.bumptech.glide.load.model.GlideUrl, InputStream> {
        private final OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new OkHttpUriLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
