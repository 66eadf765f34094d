/*
 * Keeps the splash image and its display settings. saveLaunchImage downloads the picture in the
 * background to one fixed file under the app's external directory, and at once stores the begin
 * and end times, link and show time in the "sp" preferences. Callers read these back through
 * isImageReady, isInDisplayPeriod, isBeforeBeginTime and the getters. setRefreshTime and
 * isRefreshDue record a refresh time and report once a day has passed since it. The download and
 * the preference write are not tied together, so the stored settings can refer to an image that
 * has not arrived yet.
 */
package com.branoro.mall.base.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.branoro.mall.AppConstants;
import com.branoro.mall.base.data.StartConfig;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.FileUtils2;
import com.branoro.mall.util2.Md5Utils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class LaunchSettings {
    private String localPath;
    private SharedPreferences prefs;

    public LaunchSettings(Context context) {
        // The name is the MD5 of the fixed word "launcher", or that word itself if MD5 is
        // unavailable, so every instance shares one image path.
        String fileName = hashUrl("launcher");
        localPath = FileUtils2.getExternalFilePath(AppConstants.APP_DIR + "/Launcher", fileName);
        prefs = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    /**
     * 下载闪屏图片
     *
     * @param url 下载地址
     */
    private void downloadImage(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // The request runs asynchronously; a failed request is ignored and leaves any earlier
        // image file in place.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    InputStream input = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    try {
                        // The old file is removed before the new bitmap is written to the same
                        // path.
                        if (FileUtils.exists2(localPath)) {
                            deleteLocalImage();
                        }
                        BitmapUtils.saveBitmap(bitmap, localPath, 100, Bitmap.CompressFormat.JPEG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }

    /**
     * md5文件名转换
     *
     * @param url 文件名
     * @return md5 转换后的名称, 失败时返回原名称
     */
    private String hashUrl(String url) {
        try {
            url = Md5Utils.md5(url);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setRefreshTime(long time) {
        prefs.edit().putLong("refresh", time).apply();
    }

    /**
     * 下载闪屏图片并保存其显示配置
     *
     * @param config 闪屏配置
     */
    public void saveLaunchImage(StartConfig config) {
        downloadImage(config.picUrl);
        // Times are multiplied by 1000 so they compare with System.currentTimeMillis in the checks
        // below, e.g. 1500 becomes 1500000; this is saved without waiting for the download.
        prefs.edit().putLong("beginTime", config.beginTime * 1000L).putLong("endTime", config.endTime * 1000L)
                .putString("pictureLink", config.link).putInt("showTime", config.showTime).apply();

    }

    public long getBeginTime() {
        return prefs.getLong("beginTime", 0L);
    }

    public long getEndTime() {
        return prefs.getLong("endTime", 0L);
    }

    public String getPictureLink() {
        return prefs.getString("pictureLink", null);
    }

    public int getShowTime() {
        return prefs.getInt("showTime", 0);
    }

    public void deleteLocalImage() {
        FileUtils.deleteIfExists(localPath);
    }

    /**
     * 闪屏图片是否可用(文件存在且显示时长不为0), 空文件会被删除
     */
    public boolean isImageReady() {
        // A zero-length file is deleted first, so it is never reported as ready.
        if (FileUtils.getFileSize(localPath) == 0L) {
            deleteLocalImage();
        }
        return FileUtils.exists2(localPath) && getShowTime() != 0;
    }

    /**
     * 是否在闪屏显示时间
     *
     * @return true,在限定的闪屏显示时间
     */
    public boolean isInDisplayPeriod() {
        long nowTime = System.currentTimeMillis();
        // Both ends are inclusive; a stored begin time of 0 means no settings were saved and gives
        // false.
        return getBeginTime() <= nowTime && nowTime <= getEndTime() && getBeginTime() != 0L;
    }

    /**
     * 是否还未到闪屏开始时间
     *
     * @return true, 已设置有效的显示时段且还未到开始时间
     */
    public boolean isBeforeBeginTime() {
        long nowTime = System.currentTimeMillis();
        // Unlike isInDisplayPeriod, this also requires the end to be after the begin time.
        return getBeginTime() != 0L && getEndTime() > getBeginTime() && nowTime < getBeginTime();
    }

    public boolean isRefreshDue() {
        // 24*3600*1000 is 86,400,000 ms, one day, and still fits in an int; with no refresh time
        // stored, the default 0 makes this true.
        return System.currentTimeMillis() - prefs.getLong("refresh", 0) > 24*3600*1000;
    }
}
