/*
 * Android service that keeps a push-server link through a PushManager and turns received messages
 * into saved messages and on-screen alerts. Start commands and screen-on events call
 * startPushServerLink, which sets connection parameters from the current user and device and
 * schedules startPushRunnable on PushHandler. PushHandler receives status codes from the manager:
 * it marks the link as connected, ends the link, or passes message text on. Message text flows
 * through resolvePushData, then PushObject.resolveJsonObject, then handlePushMessage, which
 * normalises the URL and body, saves the message, and then shows a dialog or a notification. The
 * flags isStartPush and isServerConnected are shared by all these paths. onBind hands out the
 * PushManager itself as the binder.
 */
package com.branoro.mall.notification;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.mall.util.AppLogger;
import com.branoro.mall.util.AppUtils2;
import com.branoro.mall.util.JsonValidator;
import com.branoro.mall.util.UrlRouter;
import com.branoro.mall.ui.activity.MainActivity;
import com.branoro.mall.ui.activity.PushDialogActivity;
import com.branoro.mall.ui.activity.WebPageActivity;
import com.branoro.message.MessageManager;
import com.branoro.message.model.PushMessage;
import com.branoro.user.UserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 消息推送服务
 */
public class PushService extends Service {

	static final String TAG = PushService.class.getSimpleName();

	/** PUSH登录时使用默认uid */
	private static final int PUSH_LOGIN_DEFAULT_UID = 1000;
	/** PUSH登录延时时间 */
	private static final int PUSH_START_DELAYED = 60 * 60;

	/**
	 * Set true only by handler code 3 and cleared by endPushServerLink. While it is true, a start
	 * request without a login change does nothing.
	 */
	boolean isServerConnected = false;
	/**
	 * Set once startPushRunnable has run. endPushServerLink tears the link down only when this
	 * flag is set.
	 */
	boolean isStartPush = false;
	PushManager pushManager;

	private PushHandler pushHandler;
	private JsonValidator jsonValidator;

	@Override
	public IBinder onBind(Intent intent) {
		// After onDestroy this returns null, because pushManager is cleared there.
		return pushManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppLogger.info(TAG, "PushService启动");

		// Built with the no-argument Handler constructor, so it binds to the looper of the thread
		// running onCreate, and handleMessage runs there. The manager posts its status codes to
		// this handler.
		pushHandler = new PushHandler(this);
		pushManager = new PushManager();
		pushManager.setHandler(pushHandler);
		jsonValidator = new JsonValidator();

		// On each screen-on, a start is requested without a login change, so it only reconnects
		// when not already connected.
		new ScreenObserver(getApplicationContext()).requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

			@Override
			public void onScreenOn() {
				// Guards against events that arrive after onDestroy has cleared pushManager.
				if (pushManager != null) {
					startPushServerLink(false);
				}
			}

			@Override
			public void onScreenOff() {

			}

			@Override
			public void onUserPresent() {
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending delayed start first, so startPushRunnable cannot run after
		// pushManager is set to null below.
		pushHandler.removeCallbacks(startPushRunnable);
		endPushServerLink();
		pushManager = null;
		jsonValidator = null;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * 处理推送的相关配置：登陆登出(不用频繁的进行PUSH网络连接)
	 * 
	 * @param intent
	 *            当前服务是否启动那一刻的登陆状态//登入=true 登出=false
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as after a sticky restart, is treated as no login change.
		boolean isLoginState = intent == null ? false : intent.getBooleanExtra("isLoginState", false);
		startPushServerLink(isLoginState);
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * 解析push推送返回的json数据
	 */
	final void resolvePushData(String message) {
		AppLogger.debug(TAG, "message=" + message);

		// Drops empty text, the literal strings "null" and "NULL", and anything JsonValidator
		// rejects, before JSON parsing is attempted.
		if (TextUtils.isEmpty(message) || "null".equals(message) || "NULL".equals(message)
				|| !jsonValidator.isValid(message)) {
			AppLogger.debug(TAG, "此消息内容有问题，过虑掉");
			return;
		}

		// Any exception from parsing or handling is caught and printed, so one bad message does
		// not escape to PushHandler. This includes a non-numeric pushId failing in
		// handleMessageReceived.
		try {
			JSONObject jsonObject = new JSONObject(message);
			PushObject pushObject = PushObject.resolveJsonObject(jsonObject);
			handlePushMessage(pushObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps content.action to a target. Actions 1 and 4 first ask UrlRouter; if it returns null,
	 * the URL opens in WebPageActivity under "INTENT_URL". Action 2 hands the URL to any
	 * ACTION_VIEW handler. Action 3 and any unknown value open MainActivity.
	 */
	private Intent getGotoPageIntent(int action, String url) {
		Intent intent = null;

		switch (action) {
		// 内部页面
		case PushObject.ContentAction.ACTION_INTERNAL_BROWSER:
		case PushObject.ContentAction.ACTION_GOTO_PAGE:
			intent = UrlRouter.resolveIntent(this, Uri.parse(url));
			if (intent == null) {
				intent = new Intent(this, WebPageActivity.class);
				intent.putExtra("INTENT_URL", url);
			}
			break;
		// 外部浏览器
		case PushObject.ContentAction.ACTION_EXTERNAL_BROWSER:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			break;
		default:
			intent = new Intent(this, MainActivity.class);
			break;
		}
		return intent;
	}

	/**
	 * 处理所有接收到的消息，并作相应的处理方式
	 * 
	 * @see PushObject
	 */
	private void handlePushMessage(PushObject pushObject) {
		// A message without a pushId is ignored; the pushId must also parse as a Long later on.
		if (pushObject == null || TextUtils.isEmpty(pushObject.pushId)) {
			return;
		}

		AppLogger.debug(TAG, "收到消息：pushId=" + pushObject.pushId + "," + pushObject.content.title + " : "
				+ pushObject.content.body);

		int showType = pushObject.content.showType;
		// A dialog request on a tablet or large screen is shown as a status-bar notification
		// instead. Only the local copy changes, so pushObject.content.showType keeps the original
		// value.
		if (showType == PushObject.ContentShowType.E_POP_DIALOG
				&& (AppUtils2.isTablet(getApplicationContext()) 
						|| AppUtils2.isLargeScreen(getApplicationContext()))) {
			showType = PushObject.ContentShowType.E_NOTIFICATION;
		}
		
		// The URL comes from extBody, not extra. It is decoded as UTF-8 and written back to both,
		// so the saved message and the notification see the same decoded value.
		String url = pushObject.content.extBody.url;
		try {
			url = URLDecoder.decode(url, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		pushObject.content.extra.url = url;
		pushObject.content.extBody.url = url;

		// Example: the body "Sale\nUp to 50%" becomes body "Sale" with tickerText "Up to 50%", and
		// any further lines are dropped. A body without a newline stays whole, with an empty
		// ticker.
		String body = pushObject.content.body;
		String tickerText = "";
		if (!TextUtils.isEmpty(body)) {
			String[] bodyarr = body.split("\n");
			if (bodyarr.length > 1) {
				tickerText = bodyarr[1];
			}
			pushObject.content.body = bodyarr[0];
		}

		// The message is saved before it is shown, with the body already trimmed to its first
		// line.
		handleMessageReceived(pushObject);

		// E_NONE, E_RED_FLAG and unknown values match no case, so such messages are only saved.
		switch (showType) {
		// 弹窗形式
		case PushObject.ContentShowType.E_POP_DIALOG:
			PushDialogActivity.start(this, pushObject);
			break;
		// 状态栏
		case PushObject.ContentShowType.E_NOTIFICATION:
			Intent gotoPageIntent = getGotoPageIntent(pushObject.content.action, url);
			MideaNotificationMgr.getInstance(this).sendNotification(pushObject.content.title,
					pushObject.content.body, tickerText, gotoPageIntent, pushObject.stamp);
			break;
		}

	}

	/**
	 * Stores the message under msgType, and Long.valueOf throws if pushId is not numeric. The type
	 * field of PushMessage is then overwritten with extBody.type, which selects which extra fields
	 * are copied.
	 */
	private void handleMessageReceived(PushObject pushObject) {
		// 把ext数据转换成PushMessage对象。
		int type = pushObject.content.msgType;
		PushMessage pushMessage = new PushMessage(type, Long.valueOf(pushObject.pushId));
		pushMessage.stamp = pushObject.stamp;
		pushMessage.title = pushObject.content.title;
		pushMessage.body = pushObject.content.body;

		pushMessage.type = pushObject.content.extBody.type;
		pushMessage.url = pushObject.content.extBody.url;
		MessageManager messageManager = MessageManager.getInstance(this);
		// Type 3 (quote) moves the title into body. Types outside 1 to 4 keep only the common
		// fields set above.
		switch (pushObject.content.extBody.type) {
		// 文本
		case 1:
			pushMessage.text = pushObject.content.extBody.textHead;
			pushMessage.subText = pushObject.content.extBody.textBody;
			break;
		// 图片
		case 2:
			pushMessage.text = pushObject.content.extBody.textHead;
			pushMessage.subText = pushObject.content.extBody.textBody;
			pushMessage.imageUrl = pushObject.content.extBody.imageUrl;
			break;
		// 新闻
		case 4:
			pushMessage.imageUrl = pushObject.content.extBody.imageUrl;
			pushMessage.text = pushObject.content.extBody.activeDesc;
			break;
		// 引用评论
		case 3:
			pushMessage.body = pushObject.content.title;
			pushMessage.nickname = pushObject.content.extBody.nickname;
			pushMessage.headUrl = pushObject.content.extBody.headUrl;
			pushMessage.sentence = pushObject.content.extBody.sentence;
			pushMessage.pictureUrl = pushObject.content.extBody.pictureUrl;

			pushMessage.comment = pushObject.content.extBody.commentContent;
			pushMessage.timestamp = pushObject.content.extBody.timestamp;
			break;
		}
		messageManager.saveMessage(type, pushMessage);

	}

	/**
	 * 本地登陆没登录，获取的用户uid是1000
	 * 
	 * @param isLoginChanged
	 *            登录态是否变化
	 */
	final void startPushServerLink(boolean isLoginChanged) {
		// Example: uid "" or "0" becomes 1000, and "42" stays 42. Integer.valueOf throws on a
		// non-numeric uid.
		String uidStr = UserManager.getCurrentUser().uid;
		int uid = TextUtils.isEmpty(uidStr) ? 0 : Integer.valueOf(uidStr);
		if (uid == 0) {
			uid = PUSH_LOGIN_DEFAULT_UID;
		}
		String deviceId = AppUtils2.getDeviceId(getApplicationContext());
		// On a login change, the old link is ended first (this does nothing unless a start has
		// already run). Then the parameters are reset and a new start is scheduled after 3600 ms.
		if (isLoginChanged) {
			AppLogger.debug(TAG, "登录态变化，重新连接push服务器，先断开原来的连接");
			endPushServerLink();
			pushManager.initParam(uid, UserManager.getCurrentUser().token, deviceId, 0);
			pushHandler.postDelayed(startPushRunnable, 3600L);

		} else {
			// Without a login change, an existing connection is left alone. Otherwise the
			// parameters are reset and a start is scheduled.
			if (isServerConnected) {
				AppLogger.info(TAG, "已与PUSH正常连接");
			} else {
				pushManager.initParam(uid, UserManager.getCurrentUser().token, deviceId, 0);
				pushHandler.postDelayed(startPushRunnable, 3600L);
			}
		}
	}

	/**
	 * Clears both flags at once so later calls see the link as down. endPushJNI runs on a new
	 * thread, through a local copy of pushManager, so onDestroy nulling the field right afterwards
	 * does not affect it.
	 */
	final void endPushServerLink() {
		if (isStartPush) {
			isServerConnected = false;
			isStartPush = false;
			final PushManager manager = pushManager;
			(new Thread(new Runnable() {
				@Override
				public void run() {
					manager.endPushJNI();
				}
			})).start();
		}
	}

	/**
	 * Translates the manager's status codes: 2 and 4 end the link, 3 marks it connected, 5 carries
	 * message text under "message", and 0 and 1 are only logged.
	 */
	static class PushHandler extends Handler {

		final PushService service;

		PushHandler(PushService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 连接服务器
			case 1:
				AppLogger.debug(TAG, "连接服务器");
				break;
			// 断开服务器连接
			case 2:
				AppLogger.debug(TAG, "断开服务器连接");
				service.endPushServerLink();
				break;
			// 已建立连接
			case 3:
				AppLogger.debug(TAG, "已与Push消息服务器建立连接");
				service.isServerConnected = true;
				break;
			// 登录失败
			case 4:
				AppLogger.debug(TAG, "登录Push消息服务器失败");
				service.endPushServerLink();
				break;
			// 收到消息
			case 5:
				AppLogger.debug(TAG, "从服务器收到消息");
				String jsonStr = null;
				Bundle bundle = msg.getData();
				// With no Bundle, null is passed on and resolvePushData filters it out.
				if (bundle != null) {
					jsonStr = bundle.getString("message");
				}
				service.resolvePushData(jsonStr);
				break;
			// 获取到动态地址
			case 0:
				AppLogger.debug(TAG, "onDynamicAddressObtained()");
				break;
			}
		}
	}

	/* 开始连接 */
	Runnable startPushRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the handler's thread after the scheduled delay. isStartPush is set only
			// after the start call, so endPushServerLink can then tear it down.
			pushManager.startPushJNI();
			isStartPush = true;
		}
	};
}
