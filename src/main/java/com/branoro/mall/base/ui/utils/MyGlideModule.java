/*
 * Configures Glide so that GlideUrl and UrlWithHeaders models are both loaded as streams by
 * loaders sharing one OkHttp client. The memory cache and bitmap pool are made 1.5 times the sizes
 * MemorySizeCalculator suggests.
 */
package com.branoro.mall.base.ui.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.branoro.mall.util.glide.GlideUrlLoader;
import com.branoro.mall.util.glide.OkHttpUriLoader;
import com.branoro.mall.util.glide.OkHttpUtils;
import com.branoro.mall.util.glide.UrlWithHeaders;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;

public class MyGlideModule implements GlideModule {

	@Override
	public void registerComponents(Context context, Glide glide) {
		// One client instance is passed to both loader factories.
		OkHttpClient client = OkHttpUtils.createClient(context);
		glide.register(GlideUrl.class, InputStream.class, new OkHttpUriLoader.Factory(client));
		glide.register(UrlWithHeaders.class, InputStream.class, new GlideUrlLoader.Factory(client));
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		MemorySizeCalculator calculator = new MemorySizeCalculator(context);

		int memoryCacheSize = calculator.getMemoryCacheSize();
		int bitmapPoolSize = calculator.getBitmapPoolSize();

		// E.g. a suggested 20,000,000 bytes becomes 30,000,000; the cast drops any fraction.
		builder.setMemoryCache(new LruResourceCache((int) (memoryCacheSize * 1.5)));
		builder.setBitmapPool(new LruBitmapPool((int) (bitmapPoolSize * 1.5)));
		// ARGB_8888 uses 4 bytes per pixel and keeps alpha, at twice the memory of RGB_565.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}
}
