/*
 * Builds parameter bundles for the Tencent SDK to share a link card with QQ friends or to Qzone.
 * Each target has two entry points: one reads the title, summary, target URL and image URL from a
 * ShareData, the other takes the same values as separate arguments and substitutes a fixed image
 * URL when none is given. Every bundle sets request type 1 and the app name from resources. Qzone
 * gets the image as a one-element list, while QQ friends get a single string. release frees the
 * resources held by the SDK instance.
 */
package com.branoro.mall.social.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.mall.R;
import com.branoro.mall.base.data.ShareData;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QqShare {

    private Tencent tencent;

    public QqShare(Context context) {
        // The SDK instance is built with the application context; the activity is supplied
        // separately on each share call.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
    }


    public void release() {
        tencent.releaseResource();
    }

    /**
     * 分享到qq空间
     */
    public void shareToQzoneByData(Activity activity, ShareData shareData, IUiListener listener) {
        // Unlike shareToQzoneByFields, this path has no fallback image, so a null or empty
        // imageUrl goes into the list as it is.
        String title = shareData.title;
        String shareSummary = shareData.summary;
        String targetUrl = shareData.targetUrl;

        String imageUrl = shareData.imageUrl;

        String appName = activity.getString(R.string.appName);
        ArrayList<String> imageArray = new ArrayList<>();
        // The Qzone bundle carries images as a string list, so the single URL is wrapped in a
        // one-element list.
        imageArray.add(imageUrl);
        Bundle bundle = new Bundle();

        bundle.putInt("req_type", 1);

        bundle.putString("title", title);
        bundle.putString("summary", shareSummary);
        bundle.putString("targetUrl", targetUrl);

        bundle.putString("appName", appName);
        bundle.putStringArrayList("imageUrl", imageArray);

        tencent.shareToQzone(activity, bundle, listener);
    }

    public void shareToQzoneByFields(Activity activity, String title, String url,
                                     String shareSummary, String imageUrl, IUiListener listener) {
        String appName = activity.getString(R.string.appName);

        // A null or empty imageUrl is replaced by a fixed default URL, so the card always carries
        // an image entry.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://pp.myapp.com/ma_icon/0/icon_11741112_1442838586/96"; // picture
        }

        ArrayList<String> imageArray = new ArrayList<>();
        imageArray.add(imageUrl);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1); // share type
        bundle.putString("title", title); // 标题
        bundle.putString("summary", shareSummary); // 摘要
        bundle.putString("targetUrl", url); // detail url
        bundle.putStringArrayList("imageUrl", imageArray);
        bundle.putString("appName", appName);

        tencent.shareToQzone(activity, bundle, listener);
    }

    /**
     * 分享给QQ好友.
     */
    public void shareToQqByData(Activity activity, ShareData shareData, IUiListener listener) {
        String title = shareData.title;
        String shareSummary = shareData.summary;
        String targetUrl = shareData.targetUrl;

        String appName = activity.getString(R.string.appName);

        // For friend sharing the image goes in as a plain string under the same key, not as a list
        // as in the Qzone methods, and no fallback applies.
        String imageUrl = shareData.imageUrl;
        Bundle params = new Bundle();
        /** share type */
        params.putInt("req_type", 1); // share type
        params.putString("title", title); // 标题
        params.putString("summary", shareSummary); // 摘要
        params.putString("targetUrl", targetUrl); // detail url
        params.putString("imageUrl", imageUrl); // 图片链接
        params.putString("appName", appName);
        tencent.shareToQQ(activity, params, listener);
    }

    public void shareToQqByFields(Activity activity, String title, String url,
                                  String shareSummary, String imageUrl, IUiListener listener) {
        String appName = activity.getString(R.string.appName);

        // This applies the same default-image fallback as shareToQzoneByFields; otherwise the keys
        // match shareToQqByData.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://pp.myapp.com/ma_icon/0/icon_11741112_1442838586/96"; // picture
        }

        Bundle params = new Bundle();
        /** share type */
        params.putInt("req_type", 1); // share type
        params.putString("title", title); // 标题
        params.putString("summary", shareSummary); // 摘要
        params.putString("targetUrl", url); // detail url
        params.putString("imageUrl", imageUrl); //图片链接
        params.putString("appName", appName);
        tencent.shareToQQ(activity, params, listener);
    }
}
