/*
 * Supplies OkHttpStreamFetcher instances for com.bumptech.glide.load.c.d models, and every loader
 * and fetcher shares the one OkHttpClient handed to the Factory.
 */
package com.branoro.mall.util.glide;

import android.content.Context;

import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

public class OkHttpUriLoader implements l<com.bumptech.glide.load.c.d, InputStream> {
    private final OkHttpClient client;

    public OkHttpUriLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public com.bumptech.glide.load.a.c<InputStream> a(com.bumptech.glide.load.c.d model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }

    public static class Factory implements m<com.bumptech.glide.load.c.d, InputStream> {
        private final OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public l<com.bumptech.glide.load.c.d, InputStream> a(Context context, com.bumptech.glide.load.c.c multiFactory) {
            return new OkHttpUriLoader(client);
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }
}
