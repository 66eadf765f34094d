/*
 * Stand-in for the Weibo SDK's ImageObject: a shared image, not kept (nothing reads it); toJpeg
 * makes the JPEG bytes of a share's thumb image.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {

    public ImageObject() {
    }

    public void setImageObject(Bitmap bitmap) {
    }

    static byte[] toJpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
