/*
 * Shares a link with a thumbnail to WeChat friends (scene 0) or the timeline (scene 1) through
 * WxShareApi. The public share methods route into two private builders, one reading a ShareData
 * and one taking loose fields. Each builder decodes a scaled bitmap from a local file path, falls
 * back to the bundled logo, releases any previous WxShareApi and creates a new one bound to the
 * given listener, then shares. The install and timeline checks show a toast and return false when
 * unmet, so callers can test before sharing.
 */
package com.branoro.mall.social.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.mall.R;
import com.branoro.mall.base.data.ShareData;
import com.branoro.mall.social.ShareLogoLoader;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.FileUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.wxsdk.WxInstallChecker;
import com.branoro.wxsdk.share.WxShareApi;
import com.branoro.wxsdk.share.WxShareListener;

/**
 * scene: 0 为微信好友, 1 为朋友圈
 */
public class WechatShare {

    private Context appContext;

    /**
     * Holds the API from the most recent share; each share releases the previous one before
     * replacing it.
     */
    private WxShareApi wxApi;

    public WechatShare(Context context) {
        appContext = context.getApplicationContext();
    }

    public boolean isInstalled() {
        return WxInstallChecker.isAppInstalled(appContext);
    }

    /**
     * Returns the same result as isInstalled, and shows a toast on the given context when it is
     * false.
     */
    public boolean checkInstalledOrToast(Context context) {
        boolean result = isInstalled();
        if (result == false) {
            ToastUtils.showToastRes(context, R.string.wechatIsNotInstalledCannotShare);
        }
        return result;
    }

    public boolean isTimelineSupported() {
        return WxInstallChecker.isApiSupported(appContext);
    }

    public boolean checkTimelineOrToast(Context context) {
        boolean result = isTimelineSupported();
        if (result == false) {
            ToastUtils.showToastRes(context, R.string.wechatIsNotSupportTimeline);
        }
        return result;
    }

    private void shareFieldsByScene(int scene, String title, String url,
                                    String desc, String imageFilePath, WxShareListener wxShareListener) {
        Bitmap bitmap = null;
        // The thumbnail is decoded, scaled to 100 by 100, only when the path is non-empty and the
        // file exists; otherwise, or when decoding yields null, the bundled logo is used.
        if (!TextUtils.isEmpty(imageFilePath) && FileUtils.exists2(imageFilePath)) {
            int mallShareIconWidth = 100;
            int mallShareIconHeight = 100;
            bitmap = BitmapUtils.decodeScaledFile(imageFilePath, mallShareIconWidth, mallShareIconHeight);
        }

        if (bitmap != null) {
            Log.i("test", String.format("share size : %s", bitmap.getByteCount()));
        }
        if (bitmap == null) {
            bitmap = ShareLogoLoader.loadLogo(appContext);
        }

        // Descriptions longer than 100 characters keep their first 100 and get "..." added, so a
        // 150-character summary becomes 103 characters.
        if (desc != null && desc.length() > 100) {
            desc = desc.substring(0, 100) + "...";
        }

        // Releasing first means the API from an earlier share, with its listener, is let go before
        // the new one is built.
        releaseApi();
        wxApi = new WxShareApi(appContext, "YOUR_WECHAT_APP_ID", wxShareListener);

        // A scene other than 0 or 1 creates the API but shares nothing.
        if (scene == 0) {
            wxApi.shareToFriend(title, url, desc, bitmap);
        } else if (scene == 1) {
            if (!TextUtils.isEmpty(desc)) {
                title = desc; // 如果有摘要的话,改用摘要作为标题
            }
            wxApi.shareToTimeline(title, url, desc, bitmap);
        }
    }

    private void shareDataByScene(ShareData shareData, int scene, WxShareListener shareListener) {
        String shareUrl = shareData.targetUrl;
        String shareDescription = shareData.summary;
        String shareTitle;
        // For the timeline the summary always becomes the title, even when it is empty, unlike
        // shareFieldsByScene, which swaps only a non-empty description; the summary is not
        // truncated here either.
        if (scene == 1) {
            // 朋友圈使用摘要作为标题
            shareTitle = shareData.summary;
        } else {
            shareTitle = shareData.title;
        }

        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(shareData.icon) && FileUtils.exists2(shareData.icon)) {
            // This path decodes the icon at 180 by 180, larger than the 100 by 100 used by the
            // field-based path.
            int mallShareIconWidth = 180;
            int mallShareIconHeight = 180;
            bitmap = BitmapUtils.decodeScaledFile(shareData.icon, mallShareIconWidth, mallShareIconHeight);
        }

        if (bitmap == null) { // 默认使用应用logo
            bitmap = ShareLogoLoader.loadLogo(appContext);
        }

        releaseApi();
        wxApi = new WxShareApi(appContext, "YOUR_WECHAT_APP_ID", shareListener);
        if (scene == 0) {
            wxApi.shareToFriend(shareTitle, shareUrl, shareDescription, bitmap);
        } else if (scene == 1) {
            wxApi.shareToTimeline(shareTitle, shareUrl, shareDescription, bitmap);
        }
    }

    public void shareDataToSession(ShareData shareData, WxShareListener shareListener) {
        shareDataByScene(shareData, 0, shareListener);
    }

    public void shareFieldsToSession(String title, String url,
                                     String desc, String imageFilePath, WxShareListener wxShareListener) {
        shareFieldsByScene(0, title, url, desc, imageFilePath, wxShareListener);
    }

    public void shareDataToTimeline(ShareData shareData, WxShareListener shareListener) {
        shareDataByScene(shareData, 1, shareListener);
    }

    public void shareFieldsToTimeline(String title, String url,
                                      String desc, String imageFilePath, WxShareListener wxShareListener) {
        shareFieldsByScene(1, title, url, desc, imageFilePath, wxShareListener);
    }

    /**
     * 最后要记得释放api
     */
    public void releaseApi() {
        if (wxApi != null) {
            wxApi.release();
        }
    }
}
