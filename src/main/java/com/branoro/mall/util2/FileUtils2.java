/*
 * Builds absolute file paths under the app cache directory or the external storage root, choosing
 * external storage when it is mounted. Every path goes through joinPath, which puts exactly one
 * separator between parent and child, or only ensures a trailing separator when the child is
 * empty. Nothing is created on disk here.
 */
package com.branoro.mall.util2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils2 {

    public static String getCacheFilePath(Context context, String fileName) {
        File externalCacheDir = context.getExternalCacheDir();
        // Falls back to the internal cache directory when getExternalCacheDir returns null.
        String cacheDir = (externalCacheDir != null ? externalCacheDir : context.getCacheDir()).getAbsolutePath();
        return joinPath(cacheDir, fileName);
    }

    /**
     * On the external branch, fileName is appended to the storage root and defaultPath is joined
     * after it. On the internal branch, fileName is not used.
     */
    public static String getFilePath(Context context, String fileName, String defaultPath) {
        // 有sd卡用sd卡的路径，没有有内存的时候用内存路径
        return isExternalStorageMounted() ? getExternalFilePath(fileName, defaultPath) :
                getInternalFilePath(context, defaultPath);

    }

    public static String getExternalFilePath(String fileName, String defaultPath) {
        String envPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // fileName is concatenated with no separator, so it needs a leading one. Example: root +
        // "/debug/" joined with "x.txt" gives root/debug/x.txt.
        return joinPath(envPath + fileName, defaultPath);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getInternalFilePath(Context context, String defaultPath) {
        String envPath = context.getCacheDir().getAbsolutePath();
        return joinPath(envPath, defaultPath);
    }

    /**
     * Example: ("a", "b") gives "a/b", ("a/", "b") gives "a/b", and ("a", "") gives "a/". A child
     * that starts with a separator is not trimmed.
     */
    protected static String joinPath(String parent, String child) {
        if (TextUtils.isEmpty(child)) {
            if (!parent.endsWith(File.separator)) {
                parent += File.separator;
            }
        } else if (parent.endsWith(File.separator)) {
            parent += child;
        } else {
            parent += File.separator + child;
        }
        return parent;
    }
}
