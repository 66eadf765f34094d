/*
 * Adapts the app's share inputs to the Weibo share helper in the api package, which this class
 * wraps under the same simple name. shareData maps the title to text, the summary to message and
 * the icon path to imageUrl, then delegates to shareByFields. shareByFields unregisters any
 * previous helper and creates a new one with the given callback for each share. isInstalled and
 * checkInstalledOrToast let callers test for the Weibo app first.
 */
package com.branoro.mall.social.weibo;

import android.app.Activity;
import android.content.Context;

import com.branoro.mall.R;
import com.branoro.mall.base.data.ShareData;
import com.branoro.mall.social.weibo.api.ShareCallback;
import com.branoro.mall.social.weibo.api.WeiboAppChecker;
import com.branoro.mall.util2.ToastUtils;

public class WeiboShare {

    private Context appContext;

    /**
     * Fully qualified because it shares this class's simple name; it holds the helper from the
     * latest share.
     */
    private com.branoro.mall.social.weibo.api.WeiboShare weiboShare;

    public WeiboShare(Context context) {
        appContext = context.getApplicationContext();
    }

    public void shareData(Activity activity, ShareData shareData, ShareCallback shareCallback) {
        String text = shareData.title;
        String url = shareData.targetUrl;
        String message = shareData.summary;
        String imageUrl = shareData.icon;
        shareByFields(activity, text, url, message, imageUrl, shareCallback);
    }

    public void shareByFields(Activity activity, String text, String url,
                              String message, String imageUrl, ShareCallback shareCallback) {
        // The previous helper is unregistered before a new one replaces it, so an earlier callback
        // is dropped first.
        release();
        weiboShare = new com.branoro.mall.social.weibo.api.WeiboShare(appContext, "YOUR_WEIBO_APP_KEY", shareCallback);
        weiboShare.share(activity, text, url, message, imageUrl);
    }

    public boolean isInstalled() {
        return WeiboAppChecker.isWeiboInstalled(appContext);
    }

    /**
     * Returns the same result as isInstalled, and shows a toast on the given context when Weibo is
     * missing.
     */
    public boolean checkInstalledOrToast(Context context) {
        boolean result = isInstalled();
        if (result == false) {
            ToastUtils.showToastRes(context, R.string.weiboIsNotInstalled);
        }
        return result;
    }

    /**
     * Before the first share there is no helper, so this does nothing.
     */
    public void release() {
        if (weiboShare != null) {
            weiboShare.unregister();
        }
    }
}
