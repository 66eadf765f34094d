/*
 * Answers whether the Weibo app is installed by building a share API from the static,
 * package-private appKey on every call and asking it.
 */
package com.branoro.mall.social.weibo.api;

import android.content.Context;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiboAppChecker {

    static String appKey;

    public static boolean isWeiboInstalled(Context context) {
        IWeiboShareAPI shareApi = WeiboShareSDK.createWeiboAPI(context, appKey);
        return shareApi.isWeiboAppInstalled();
    }

}
