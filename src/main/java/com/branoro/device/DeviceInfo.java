/*
 * Static accessors for the OS release string, the device model, the identifier returned by
 * TelephonyManager.getDeviceId, and the default display's size in pixels.
 */
package com.branoro.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

public class DeviceInfo {

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Index 0 holds the width and index 1 the height, both read from the default display's
        // DisplayMetrics.
        int[] wh = new int[2];
        wh[0] = metrics.widthPixels;
        wh[1] = metrics.heightPixels;
        return wh;
    }
}
