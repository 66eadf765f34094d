/*
 * Shares a web page link to a WeChat chat or to Timeline and reports WeChat's reply to a
 * WxShareListener. Both share methods build the same message through sendWebpage and differ only
 * in scene. The reply arrives later through onResp, which ignores responses of other command
 * types. A null listener is allowed; replies are then dropped.
 */
package com.branoro.wxsdk.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.branoro.wxsdk.AbstractWeChatApi;
import com.branoro.wxsdk.WeChatEventListener;
import com.branoro.wxsdk.task.HttpUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WxShareApi extends AbstractWeChatApi implements WeChatEventListener {

	private WxShareListener callback;
	
	public WxShareApi(Context context, String appId, WxShareListener callback) {
		super(context, appId);
		this.callback = callback;
	}
	
	/**
	 * Appends the current time in milliseconds to the type, e.g. "webpage" at time 1000 gives
	 * "webpage1000"; a null type gives the bare time.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) 
				: type + System.currentTimeMillis();
	}
	
	private void sendWebpage(int scene, String title, String url, String desc, Bitmap image) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = desc;
		// With no image the message is sent without a thumbnail.
		if (image != null) {
			msg.thumbData = HttpUtil.bitmapToBytes(image, true);
		}
		Req req = new Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		// The app id is registered before every send, as PayManager also does.
		api.registerApp(appId);
        api.sendReq(req);
	}
	
	public void shareToFriend(String title, String webpageUrl, String desc, Bitmap image) {
		sendWebpage(Req.WXSceneSession, title, webpageUrl, desc, image);
	}
	
	public void shareToTimeline(String title, String webpageUrl, String desc, Bitmap image) {
		sendWebpage(Req.WXSceneTimeline, title, webpageUrl, desc, image);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				if (callback != null) {
					callback.onSuccess();
				}
			} else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED || resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				if (callback != null) {
					callback.onCancel();
				}
			} else {
				if (callback != null) {
					callback.onError(resp.errCode, resp.errStr);
				}
			}
		}
	}
	
}
