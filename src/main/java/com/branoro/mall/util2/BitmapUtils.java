/*
 * Decodes and resizes bitmaps while keeping memory bounded. Each decode path first reads only the
 * image bounds with inJustDecodeBounds, derives an inSampleSize from them with one of the three
 * calculators, then decodes again with that factor. compressImage also rescales the longer side to
 * a maximum and writes a JPEG, and decodeScaledFile stretches the result to an exact size. File
 * and directory handling goes through FileUtils and IoUtils, and all methods are static and
 * stateless.
 */
package com.branoro.mall.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * bitmap相关的工具
 */
public class BitmapUtils {

    /**
     * dp单位转化为像素
     * @param context 上下文
     * @param dpValue dp单位的值
     * @return px单位的值
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.75 and 10 dp give
        // 27.5 + 0.5 = 28.
        return (int) (scale * dpValue + 0.5f);
    }

    /**
     * Starts from the integer ratio of the larger side to shortSide, then steps back once per side
     * when dividing would shrink a side that was above shortSide to below it. Example: 3000x2000
     * with shortSide 1000 gives max(3, 2) = 3. Width 3000/3 = 1000 is not below 1000, but height
     * 2000/3 = 666 is, so the result is 2. shortSide must be positive, because zero throws
     * ArithmeticException.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int shortSide) {
        int width = options.outWidth, height = options.outHeight;
        int sampleSize = Math.max(width / shortSide, height / shortSide);

        // Zero means both sides are smaller than shortSide, and 1 decodes at full size.
        if (sampleSize == 0) {
            sampleSize = 1;
        } else {
            if (sampleSize > 1 && width > shortSide && width / sampleSize < shortSide) {
                sampleSize--;
            }
            if (sampleSize > 1 && height > shortSide && height / sampleSize < shortSide) {
                sampleSize--;
            }
        }

        return sampleSize;
    }

    /**
     * Doubles the factor while half the image still exceeds both requested sides, then keeps
     * doubling until the pixel count is at most twice reqW*reqH. Example: 4000x3000 with 1000x1000
     * requested gives halves of 2000x1500. The factor goes to 2, then stops because 1000/2 is not
     * above 1000. Pixels are 12,000,000/4 = 3,000,000, which is above the cap of 2,000,000, so one
     * more step gives 750,000 and a factor of 4.
     */
    public static int calculateSampleSizeForBounds(BitmapFactory.Options options, int reqW, int reqH) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        // An image already inside both bounds decodes at factor 1.
        if (height > reqH || width > reqW) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / sampleSize) > reqH && (halfWidth / sampleSize) > reqW) {
                sampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the device.
            // So we keep scaling sample size up until we get an image that
            // can be decoded without going over a set limit.
            long totalPixels = height * width / (sampleSize * sampleSize);
            // Each extra doubling of the factor cuts the pixel count by four, which is why the
            // loop divides by 4.
            final long totalReqPixelsCap = reqW * reqH * 2;
            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 4;
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * Doubles the factor until the pixel count, quartered each step, is at most the cap. Example:
     * 4000x3000 = 12,000,000 with a cap of 1,000,000 goes to 3,000,000, then 750,000, giving 4.
     * Its caller in this file only passes a positive cap.
     */
    public static int calculateSampleSizeForArea(BitmapFactory.Options options, long totalReqPixelsCap) {
        int sampleSize = 1;
        long totalPixels = options.outHeight * options.outWidth;
        while (totalPixels > totalReqPixelsCap) {
            totalPixels /= 4;
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap decodeSampledFileDescriptor(FileDescriptor data, long totalReqPixelsCap) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // A cap of zero or less skips the bounds pass and decodes at full size.
        if (totalReqPixelsCap > 0) {
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
            // outHeight for the calculator.
            BitmapFactory.decodeFileDescriptor(data, null, options);

            options.inSampleSize = calculateSampleSizeForArea(options, totalReqPixelsCap);
        } else {
            options.inSampleSize = 1;
        }
        // Must be cleared, or the second decode would again return only bounds.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(data, null, options);
    }

    public static Bitmap decodeSampledFile(String pathName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // The factor is a power of two that keeps the image at or above the request, so the
        // decoded bitmap can still be larger than reqWidth x reqHeight.
        options.inSampleSize = calculateSampleSizeForBounds(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Downscales so the longer side becomes maxSide and writes a JPEG at quality 96 to toPath. It
     * returns toPath only when that write completed; otherwise it returns fromPath. An image whose
     * decoded longer side is at most maxSide is not rewritten.
     */
    public static String compressImage(String fromPath, String toPath, int maxSide) {
        String result = fromPath;
        try {
            Bitmap image = null;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fromPath, options);
            options.inDither = true;
            options.inPurgeable = true;
            options.inJustDecodeBounds = false;
            // Computed from the bounds read by the first decode. inJustDecodeBounds is already
            // false, so the next call decodes pixels.
            options.inSampleSize = calculateInSampleSize(options, maxSide);
            image = BitmapFactory.decodeFile(fromPath, options);

            // After the pixel decode, outWidth and outHeight describe the sampled bitmap, so scale
            // maps that bitmap's longer side to maxSide. Example: a 2000x1500 decode with maxSide
            // 1000 gives scale 2 and a 1000x750 output.
            final int longSide = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
            float scale = longSide / (float) maxSide;
            if (scale > 1.0f) {
                FileUtils.createPath(toPath);
                if (image != null) {
                    // Filtering is on for smoother downscaling.
                    Bitmap scaled = Bitmap.createScaledBitmap(image, (int) (options.outWidth / scale), (int) (options.outHeight / scale), true);

                    OutputStream os;
                    if (toPath != null) {
                        os = new FileOutputStream(toPath);
                    } else {
                        os = new FileOutputStream(fromPath);
                    }
                    scaled.compress(Bitmap.CompressFormat.JPEG, 96, os);
                    os.close();
                    if (!scaled.isRecycled()) {
                        scaled.recycle();
                    }
                    if (!image.isRecycled()) {
                        image.recycle();
                    }
                    result = toPath;
                }
            }
        } catch (Exception e) {
            // Any decode, directory or write failure is printed and leaves result as fromPath.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 回收bitmap
     * @param bitmap 要回收的bitmap
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Any existing file at path is removed first. IoUtils.close in finally runs even when compress
     * returns false or throws. A failure to open the stream propagates as IOException.
     */
    public static void saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat compressFormat) throws IOException {
        FileOutputStream outputStream = null;
        try {
            FileUtils.deleteIfExists(path);
            FileUtils.createPath(path);
            outputStream = new FileOutputStream(path);
            if (bitmap.compress(compressFormat, quality, outputStream)) {
                outputStream.flush();
                outputStream.close();
            }
        } finally {
            IoUtils.close(outputStream);
        }
    }

    /**
     * Decodes with a factor that keeps about twice the target in each dimension, then stretches to
     * exactly maxWidth x maxHeight without keeping the aspect ratio. Returns null when the file
     * can't be decoded.
     */
    public static Bitmap decodeScaledFile(String pathName, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        options.inSampleSize = calculateSampleSizeForBounds(options, maxWidth * 2, maxHeight * 2);
        options.inJustDecodeBounds = false;
        Bitmap origin = BitmapFactory.decodeFile(pathName, options);
        if (origin == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(origin, maxWidth, maxHeight, false);
        // createScaledBitmap can return the same object when the size already matches, and
        // recycling it then would hand back an unusable bitmap.
        if (scaled != origin) {
            recycle(origin);
        }
        return scaled;
    }
}
