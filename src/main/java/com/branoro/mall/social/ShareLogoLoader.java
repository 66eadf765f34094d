/*
 * Decodes the bundled share logo image from the app assets. It returns null when the asset cannot
 * be opened or its data cannot be decoded. The stream is closed in the finally block whether
 * decoding succeeds or fails.
 */
package com.branoro.mall.social;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.branoro.mall.util2.IoUtils;

import java.io.IOException;
import java.io.InputStream;

public class ShareLogoLoader {

    private static final String TAG = ShareLogoLoader.class.getSimpleName();

    public static Bitmap loadLogo(Context context) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        try {
            in = assetManager.open("logo_share.png");
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // 读取失败时返回 null
        } finally {
            IoUtils.close(in);
        }
        return bitmap;
    }
}
