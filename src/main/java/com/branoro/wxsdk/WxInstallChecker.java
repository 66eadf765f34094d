/*
 * Static helpers that query the installed WeChat app, each building a short-lived SDK object from
 * the shared appId and detaching it before returning.
 */
package com.branoro.wxsdk;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxInstallChecker {
    public static final String TAG = WxInstallChecker.class.getSimpleName();

    static String appId = null;

    static void handleReq(BaseReq req) {
    }

    public static boolean isAppInstalled(Context context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appId);
        boolean ret = iwxapi.isWXAppInstalled();
        iwxapi.detach();
        return ret;
    }

    public static boolean isApiSupported(Context context) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appId);
        int wxSdkVersion = iwxapi.getWXAppSupportAPI();
        iwxapi.detach();
        // True only when the reported API level is at least this fixed threshold; any lower
        // reported value gives false.
        boolean support = (wxSdkVersion >= 0x21020001);
        return support;
    }
}
