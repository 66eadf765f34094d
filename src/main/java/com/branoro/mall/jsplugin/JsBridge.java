/*
 * Lets web script open the app's share chooser and get the outcome back. execute maps
 * "popupShareDialog" to showShareDialog, which copies the JSON fields into a ShareData and asks
 * the LoginPluginCallback to show the chooser with a ShareChoiceListener. That listener sends the picked
 * target to the WeChat, Weibo or QQ sharing managers, each given a listener bound to the same
 * PluginCall. Every outcome reaches the script as an OK result whose JSON holds a "result" code: 0
 * for success, -2 for cancel, or the platform's own error code.
 */
package com.branoro.mall.jsplugin;

import android.app.Activity;

import com.branoro.mall.App;
import com.branoro.mall.base.data.ShareData;
import com.branoro.mall.base.ui.dialog.ShareSelectDialog;
import com.branoro.mall.social.weibo.WeiboShare;
import com.branoro.mall.social.weibo.api.ShareCallback;
import com.branoro.mall.social.wechat.WechatShare;
import com.branoro.midway.core.Plugin;
import com.branoro.midway.core.PluginCall;
import com.branoro.midway.core.PluginResult;
import com.branoro.wxsdk.share.WxShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge extends Plugin {

    /**
     * Supplied by the hosting screen; it displays the chooser and provides the Activity the
     * sharing calls need.
     */
    public interface LoginPluginCallback {

        void showShareDialog(ShareSelectDialog.ShareSelectListener callback);

        Activity getActivity();

        boolean isLoginRequired();

    }

    private LoginPluginCallback shareHost;

    public JsBridge(LoginPluginCallback shareHost) {
        this.shareHost = shareHost;
    }

    @Override
    protected void init() {
        super.init();
        addScript("js/plugins/sharePlugin.js");
    }

    private void showShareDialog(PluginCall callback, String paramsJson) throws JSONException {
        JSONObject json = new JSONObject(paramsJson);
        ShareData data = new ShareData();

        // optString gives an empty string for any missing field, so only malformed JSON makes this
        // method throw.
        data.title = json.optString("title");
        data.summary = json.optString("desc");
        data.targetUrl = json.optString("link");
        data.imageUrl = json.optString("imgUrl");
        data.type = json.optString("type");
        data.dataUrl = json.optString("dataUrl");

        // All listeners are created per call and hold this call's PluginCall, so each share
        // request answers its own caller.
        ShareChoiceListener dialogListener = new ShareChoiceListener(callback, data,
                new WeChatShareListener(callback),
                new QqShareListener(callback),
                new WeiboShareListener(callback));
        shareHost.showShareDialog(dialogListener);
    }

    @Override
    public boolean execute(PluginCall call, String action, String paramsJson) throws JSONException {
        boolean handled = false;
        if (action.equals("popupShareDialog")) {
            handled = true;
            showShareDialog(call, paramsJson);
        }
        return handled;
    }

    /**
     * Always sends ResultCode.OK; success or failure is carried only in the "result" field, e.g. a
     * cancelled share produces {"result":-2}.
     */
    private void sendResult(PluginCall callback, int result, String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.sendResult(new PluginResult(PluginResult.ResultCode.OK, data.toString()));
    }

    /**
     * Receives the user's choice from the chooser; every click handler dismisses the dialog first.
     */
    private class ShareChoiceListener implements ShareSelectDialog.ShareSelectListener {

        private PluginCall jsCallback;
        private ShareData shareData;
        private WxShareListener wxListener;
        private IUiListener qqListener;
        private ShareCallback weiboListener;

        public ShareChoiceListener(PluginCall jsCallback, ShareData shareData,
                                   WxShareListener wxListener,
                                   IUiListener qqListener,
                                   ShareCallback weiboListener) {
            this.jsCallback = jsCallback;
            this.shareData = shareData;
            this.wxListener = wxListener;
            this.qqListener = qqListener;
            this.weiboListener = weiboListener;
        }

        @Override
        public void onWeChatSessionClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            WechatShare weChat = App.getInstance().getSocialManager();
            // When the WeChat check fails, the script gets a NoResult with no "result" field
            // instead of a code.
            if (weChat.checkInstalledOrToast(shareHost.getActivity())) {
                weChat.shareDataToSession(shareData, wxListener);
            } else {
                jsCallback.sendResult(new PluginResult(PluginResult.ResultCode.NoResult));
            }
        }

        @Override
        public void onWeChatTimelineClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            WechatShare weChat = App.getInstance().getSocialManager();
            // Timeline sharing also needs checkTimelineOrToast to pass; if either check fails,
            // NoResult is sent.
            if (weChat.checkInstalledOrToast(shareHost.getActivity())
                    && weChat.checkTimelineOrToast(shareHost.getActivity())) {
                weChat.shareDataToTimeline(shareData, wxListener);
            } else {
                jsCallback.sendResult(new PluginResult(PluginResult.ResultCode.NoResult));
            }
        }

        @Override
        public void onSinaWeiboClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            WeiboShare weibo = App.getInstance().getWeiboManager();
            if (weibo.checkInstalledOrToast(shareHost.getActivity())) {
                weibo.shareData(shareHost.getActivity(), shareData, weiboListener);
            } else {
                jsCallback.sendResult(new PluginResult(PluginResult.ResultCode.NoResult));
            }
        }

        @Override
        public void onQQClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            // The QQ targets run without an install check; their outcome arrives only through
            // qqListener.
            App.getInstance().getShareManager().shareToQqByData(shareHost.getActivity(), shareData, qqListener);
        }

        @Override
        public void onQZoneClick(ShareSelectDialog dialog) {
            dialog.dismiss();
            App.getInstance().getShareManager().shareToQzoneByData(shareHost.getActivity(), shareData, qqListener);
        }

        @Override
        public void onCancel() {
            // Closing the chooser without picking a target is reported like a cancelled share, -2.
            JsBridge.this.sendResult(jsCallback, -2, "");
        }
    }

    /**
     * Maps WeChat outcomes onto the shared result codes.
     */
    private class WeChatShareListener implements WxShareListener {

        private PluginCall jsCallback;

        public WeChatShareListener(PluginCall jsCallback) {
            this.jsCallback = jsCallback;
        }

        @Override
        public void onSuccess() {
            JsBridge.this.sendResult(jsCallback, 0, "");
        }

        @Override
        public void onCancel() {
            JsBridge.this.sendResult(jsCallback, -2, "");
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // The WeChat error code is passed through unchanged as the result.
            JsBridge.this.sendResult(jsCallback, errCode, errMsg);
        }
    }

    private class QqShareListener implements IUiListener {

        private PluginCall jsCallback;

        public QqShareListener(PluginCall jsCallback) {
            this.jsCallback = jsCallback;
        }

        @Override
        public void onComplete(Object o) {
            // The argument is cast to JSONObject and its "ret" field becomes the result, or -1
            // when "ret" is absent; {"ret":0} reports 0.
            JSONObject jo = (JSONObject) o;
            int ret = jo.optInt("ret", -1);
            JsBridge.this.sendResult(jsCallback, ret, "");
        }

        @Override
        public void onError(UiError uiError) {
            // QQ's error code is forwarded as the result.
            JsBridge.this.sendResult(jsCallback, uiError.errorCode, uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            JsBridge.this.sendResult(jsCallback, -2, "");
        }
    }

    /**
     * Maps Weibo outcomes onto the same codes.
     */
    private class WeiboShareListener implements ShareCallback {

        private PluginCall jsCallback;

        public WeiboShareListener(PluginCall callback) {
            this.jsCallback = callback;
        }

        @Override
        public void onSuccess() {
            JsBridge.this.sendResult(jsCallback, 0, "");
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            JsBridge.this.sendResult(jsCallback, errCode, errMsg);
        }

        @Override
        public void onCancel() {
            JsBridge.this.sendResult(jsCallback, -2, "");
        }
    }

}
