/*
 * Shares a web page to Weibo and reports the result through a ShareCallback. The constructor
 * creates the share API on the application context, adds this object to WeiboCallbackActivity's
 * static listener list and registers the app. share builds a webpage object whose thumbnail comes
 * from a file or from the logo, then sends either a multi-message or a single-message request
 * depending on what the installed app supports. The result comes back through
 * WeiboCallbackActivity. It calls dispatchIntent so the SDK can parse the intent, and onResponse
 * then maps errCode to the callback.
 */
package com.branoro.mall.social.weibo.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.branoro.mall.social.ShareLogoLoader;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.FileUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShare implements WeiboResponseListener {

    private IWeiboShareAPI shareApi;
    private ShareCallback listener;

    public WeiboShare(Context context, String APP_KEY, ShareCallback listener) {
        this.listener = listener;
        shareApi = WeiboShareSDK.createWeiboAPI(context.getApplicationContext(), APP_KEY);
        // The instance stays in the static list, and keeps getting responses, until unregister is
        // called.
        WeiboCallbackActivity.addListener(this);
        shareApi.registerApp();
    }

    public void unregister() {
        WeiboCallbackActivity.removeListener(this);
    }

    /**
     * contentFilePath may be empty or point to a missing file; in that case, or when decoding
     * returns null, the logo becomes the thumbnail. tip serves as description, default text and,
     * when non-empty, the message text.
     */
    public void share(Activity context, String title, String url, String tip, String contentFilePath) {
        Bitmap shareBitmap = null;
        if (!TextUtils.isEmpty(contentFilePath) &&
                FileUtils.exists2(contentFilePath)) {
            shareBitmap = BitmapUtils.decodeSampledFile(contentFilePath, 180, 180);
        }

        if (shareBitmap == null) {
            shareBitmap = ShareLogoLoader.loadLogo(context);
        }

        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = tip;
        mediaObject.setThumbImage(shareBitmap);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = tip;

        BaseRequest request;
        int sdkVersion = shareApi.getWeiboAppSupportAPI();
        // Apps that report a supported API of 10351 or higher get text, image and webpage
        // together. Lower values, for example 10350, take the single-message path with only the
        // webpage.
        if (sdkVersion >= 10351) {
            TextObject textObject = new TextObject();
            textObject.text = tip;
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(shareBitmap);

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            // Text is attached only when tip is non-empty, while the image and webpage are always
            // set.
            if (!TextUtils.isEmpty(tip)) {
                weiboMessage.textObject = textObject;
            }
            weiboMessage.imageObject = imageObject;
            weiboMessage.mediaObject = mediaObject;

            // 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest multiSendReq = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            multiSendReq.transaction = String.valueOf(System.currentTimeMillis());
            multiSendReq.multiMessage = weiboMessage;
            request = multiSendReq;
        } else {
            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = mediaObject;

            // 初始化从第三方到微博的消息请求
            SendMessageToWeiboRequest singleSendReq = new SendMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            singleSendReq.transaction = String.valueOf(System.currentTimeMillis());
            singleSendReq.message = weiboMessage;
            request = singleSendReq;
        }

        shareApi.sendRequest(context, request);
        // Recycled as soon as sendRequest returns. The same bitmap backs both the thumbnail and
        // the image object, so neither may read it afterwards.
        BitmapUtils.recycle(shareBitmap);
    }

    @Override
    public void dispatchIntent(Intent intent, IWeiboHandler.Response response) {
        // WeiboCallbackActivity passes itself as response, so the parsed result reaches every
        // listener's onResponse, not just this one's.
        shareApi.handleWeiboResponse(intent, response);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // errCode 0 calls onSuccess and 1 calls onCancel. Any other code, for example 2, goes to
        // onFailure with errMsg. A null listener is skipped in every case.
        switch (baseResponse.errCode) {
            case 0:
                if (listener != null) listener.onSuccess();
                break;
            case 1:
                if (listener != null) listener.onCancel();
                break;
            default:
                if (listener != null) listener.onFailure(baseResponse.errCode, baseResponse.errMsg);
                break;
        }
    }
}
