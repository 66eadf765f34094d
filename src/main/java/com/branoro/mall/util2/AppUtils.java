/*
 * Static helpers for app and device info, server-adjusted time, shop URL rewriting, WebView
 * cookies and process state. serverTimeOffset is the only shared state: setServerTimeOffset stores
 * it, and currentServerTime and isTimeInRange add it to the device clock. The URL helpers use
 * UrlBuilder to add or remove the appview and nonce parameters. normalizeUrl and the AppConstants
 * lists classify URLs. buildDeviceInfo collects version, manifest channel, device id, OS release
 * and, when logged in, the user id into an Account.
 */
package com.branoro.mall.util2;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.branoro.mall.AppConstants;
import com.branoro.mall.version.Account;
import com.branoro.mall.user.UserManager;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();
    /**
     * Milliseconds added to System.currentTimeMillis. It stays 0 until set, so server time equals
     * device time until then.
     */
    private static long serverTimeOffset = 0L;

    public static String getUserAgent(Context context) {
        DisplayMetrics displayMetrics = ScreenUtils.getDisplayMetrics(context);
        // The result starts with a space so it can follow another agent string. The fields are
        // version name, OS release, model, density DPI, and width and height in pixels.
        String agent = String.format(" ShopApp/%s (Android %s; %s; DPI/%s; Width/%s; Height/%s)",//android信息
            AppInfoUtil.getVersionName(context),//version
            Build.VERSION.RELEASE,
            Build.MODEL,
            displayMetrics.densityDpi,
            displayMetrics.widthPixels,
            displayMetrics.heightPixels);
        return agent;
    }

    /**
     * 规一化URL，去掉参数和末尾斜杠
     */
    public static String normalizeUrl(String url) {
        // Null or empty input is returned as is. Otherwise the query is cut and one trailing slash
        // dropped: "a/b/?x=1" becomes "a/b/" and then "a/b", while "a//" only becomes "a/".
        if (!TextUtils.isEmpty(url)) {
            int index = url.indexOf("?");
            if (index != -1) {
                url = url.substring(0, index);
            }
            // 去掉尾部的斜杠
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
        }
        return url;
    }

    public static void setServerTimeOffset(long offset) {
        serverTimeOffset = offset;
    }
//同步cookie
    public static void syncCookies(Context mContext, String cookieUin, String cookieSukey) {
        // createInstance must come before CookieSyncManager.getInstance() below, which fails if no
        // instance has been created.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        final String domainStr = "shop.example";
        final String pathStr = " / ";
        // A missing value writes an empty cookie, overwriting any earlier uid or sukey for the
        // domain.
        if (TextUtils.isEmpty(cookieUin)) {
            cookieUin = "";
        }
        if (TextUtils.isEmpty(cookieSukey)) {
            cookieSukey = "";
        }
        cookieManager.setCookie(domainStr, String.format("%s=%s; path=%s; domain=%s", "uid", cookieUin, pathStr, domainStr));
        cookieManager.setCookie(domainStr, String.format("%s=%s; path=%s; domain=%s", "sukey", cookieSukey, pathStr, domainStr));
        CookieSyncManager.getInstance().sync();
    }
//是否是主线程
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
//服务器时间是否在区间内
    public static boolean isTimeInRange(long start, long end) {
        // Both ends are inclusive: with start 100 and end 200, a server time of exactly 200 counts
        // as in range.
        long now = currentServerTime();
        return ((now >= start) && (now <= end));
    }

    /**
     * 判断当前服务是否在运行
     */
    public static boolean isServiceRunning(Context context, String name) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 40 running services are examined. name must be the fully qualified class name,
        // since it is compared with equals.
        List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(40);
        if (runningService.size() > 0) {
            for (int i = 0; i < runningService.size(); i++) {
                if (runningService.get(i).service.getClassName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getDialogMaxWidth(Context context) {
        // Index 0 of getScreenSize is the width, scaled and truncated: 1080 pixels gives 918.
        int width = (int) (ScreenUtils.getScreenSize(context)[0] * 0.85f);
        return width;
    }

    public static long currentServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }
//context context ,key键值对的键
    public static String getMetaData(Context ctx, String key) {
        String value = null;
        // Returns null for a null context, an empty key, an app with no meta-data bundle, or a
        // package lookup failure.
        if (ctx != null && !TextUtils.isEmpty(key)) {
            try {
            //应用程序包管理器
                PackageManager pm = ctx.getPackageManager();
                if (pm != null) {
                    ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);//获得元数据
                    if (appInfo != null && appInfo.metaData != null) {
                        Object raw = appInfo.metaData.get(key);
                        value = raw != null ? String.valueOf(raw) : null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return true 若url包含域名列表中的每一项
     */
    public static boolean isUrlContainingAll(String url) {
        // The URL is normalized first, then must contain every entry of AppConstants.DOMAINS as a
        // substring. An empty or null url returns false.
        if (!TextUtils.isEmpty(url = normalizeUrl(url))) {
            for (String s : AppConstants.HOST_DOMAINS) {
                if (!url.contains(s)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static String addAppViewParam(String url) {
        String resultUrl = "";
        if (TextUtils.isEmpty(url)) {
            return resultUrl;
        }

        // Switching from "" to null lets non-shop URLs, and URLs whose encoding fails, fall
        // through to return the original url unchanged.
        resultUrl = null;
        //完整的URL
        if ((url.startsWith("http://") || url.startsWith("https://")) && url.contains("shop.example")) {
            try {
                UrlBuilder builder = new UrlBuilder();
                builder.parseWithCharset(url, "UTF-8");
                // An existing appview parameter is kept with whatever value it has. Only a missing
                // one is added, as appview=1.
                if (!builder.hasParam("appview")) {
                    builder.putParam("appview", "1");
                }
                resultUrl = builder.build("UTF-8");

            } catch (UnsupportedEncodingException e) {

            }
        }

        return !TextUtils.isEmpty(resultUrl) ? resultUrl : url;
    }

    /**
     * 启动Home activity。
     */
    public static void goToHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. ACTION_MAIN with
        // CATEGORY_HOME opens the device's home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

    public static String removeAppViewParam(String url) {
        String resultUrl = "";
        if (TextUtils.isEmpty(url)) {
            return resultUrl;
        }

        resultUrl = null;
        // Same gate and fallback as addAppViewParam. Removing appview from a URL that lacks it
        // still rebuilds the URL through UrlBuilder.
        if ((url.startsWith("http://") || url.startsWith("https://")) && url.contains("shop.example")) {
            try {
                UrlBuilder builder = new UrlBuilder();
                builder.parseWithCharset(url, "UTF-8");
                builder.removeParam("appview");
                resultUrl = builder.build("UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        return !TextUtils.isEmpty(resultUrl) ? resultUrl : url;
    }

    // 应用进程不在前台时返回true
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named after the package is checked. If that process is not listed,
            // the method returns false.
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isKeyguardLocked(Context context) {
        //当前是否处于锁屏状态
        KeyguardManager kgMgr = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        return kgMgr.inKeyguardRestrictedInputMode();
    }

    public static boolean startsWithKnownPrefix(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (String productUrl : AppConstants.PRODUCT_URLS) {
                // A plain case-sensitive prefix test against each PRODUCT_URLS entry, returning on
                // the first match.
                if (url.startsWith(productUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getDeviceId2(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = telephonyManager.getDeviceId();
        // A null device id becomes "", so Account.device is never null.
        return result == null ? "" : result;
    }

    public static boolean isExcludedPrefix(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (String exclude : AppConstants.ORDER_URLS) {
                // The same prefix test as startsWithKnownPrefix, run against
                // AppConstants.ORDER_URLS.
                if (url.startsWith(exclude)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 构建账号的设备信息 */
    public static Account buildDeviceInfo(Context context) {
        Account account = new Account();
        account.version = AppInfoUtil.getVersionName(context);
        // The channel is read from the manifest meta-data key UMENG_CHANNEL. account.user is left
        // unset when no one is logged in.
        account.channel = getMetaData(context, "UMENG_CHANNEL");
        account.device = getDeviceId2(context);
        account.os = Build.VERSION.RELEASE;

        // 登录状态下带上userId
        if (UserManager.isLoggedIn()) {
            account.user = String.valueOf(UserManager.getSession().userId);
        }
        return account;
    }

    public static String appendCurrentNonce(String url) {
        return appendNonce(url, NonceUtils.generateId());
    }

    public static String appendNonce(String url, String nonce) {
        // If parsing fails or the rebuilt string is empty, the input url is returned unchanged.
        // Otherwise aroid_nonce is set through putParam.
        UrlBuilder builder = UrlBuilder.parse(url);
        if (builder != null) {
            builder.putParam("aroid_nonce", nonce);
            String newUrl = builder.toUrlString();
            if (!TextUtils.isEmpty(newUrl)) {
                url = newUrl;
            }
        }
        return url;
    }
}
