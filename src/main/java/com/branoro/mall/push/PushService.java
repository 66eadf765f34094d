/*
 * Long-running Android service that keeps a push connection alive through PushManager and turns
 * incoming push messages into stored messages and on-screen alerts. Start requests come from
 * onStartCommand, carrying a login-change flag, and from screen-on events. startPushServerLink
 * stores connection parameters and posts a delayed start on PushHandler, whose status codes then
 * update the shared connection flags or tear the link down. Received message strings are
 * validated, parsed into a PushObject, cut to their first line, recorded in MessageCenter and
 * shown as a dialog or notification. The service also starts CoreService whenever no running
 * instance is found.
 */
package com.branoro.mall.push;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.mall.base.ui.activity.MainActivity;
import com.branoro.mall.base.ui.activity.WebPageActivity;
import com.branoro.mall.message.MessageCenter;
import com.branoro.mall.message.model.Message2;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.util2.AppUtils;
import com.branoro.mall.util2.JsonValidator;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.util2.UrlRouter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * @Description: PUSH服务
 */
public class PushService extends Service {

    private static final int PUSH_LOGIN_DEFAULT_UID = 1000; // 未登录时使用的默认uid

    private static final int PUSH_START_DELAYED = 3600; // 启动Push前的延迟(毫秒)

    private String TAG = this.getClass().getSimpleName();

    private PushManager pushManager;

    private PushHandler pushHandler;

    private JsonValidator jsonValidator;

    /**
     * Three flags shared by the handler, the delayed start and the start/stop methods: connected
     * after status 3, started once startPushRunnable has run, and a start pending between queuing
     * and that run.
     */
    private boolean isServerConnected = false;

    private boolean isStartPush = false;

    private boolean isPushStarting = false;

    /**
     * Created in onCreate, so it runs on the service's main thread; PushManager passes it to its
     * NativeWrapper, and status codes arrive here. Codes 2 and 4 tear the link down, 3 records a
     * live connection and 5 carries a message string under the "message" key.
     */
    private class PushHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Logger.info(TAG, "onDynamicAddressObtained()");
                    break;
                case 1:
                    Logger.info(TAG, "连接服务器");
                    break;
                case 2:
                    Logger.info(TAG, "断开服务器连接");
                    endPushServerLink();
                    break;
                case 3:
                    Logger.info(TAG, "已与Push消息服务器建立连接");
                    isServerConnected = true;
                    break;
                case 4:
                    Logger.info(TAG, "登录Push消息服务器失败");
                    endPushServerLink();
                    break;
                case 5:
                    Logger.info(TAG, "从服务器收到消息");
                    Bundle bundle = msg.getData();
                    String message = null;
                    if (bundle != null) {
                        message = bundle.getString("message");
                    }
                    // A missing bundle or key yields null, which resolvePushData filters out as
                    // empty.
                    resolvePushData(message);
                default:
                    break;
            }
        }
    }

    /**
     * Posted with a delay by startPushServerLink and run on the handler's thread; it marks the
     * link started so endPushServerLink can stop it, and clears the pending flag. Once onDestroy
     * has cleared pushManager it does nothing.
     */
    Runnable startPushRunnable = new Runnable() {
        @Override
        public void run() {
            if (pushManager != null) {
                pushManager.startPushJNI();
                isStartPush = true;
                isPushStarting = false;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the PushManager binder, so bound clients call initParam, startPushJNI and
        // endPushJNI on this service's own instance.
        return pushManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "PushService启动");
        // The handler must exist and be given to PushManager before any start is posted, since the
        // screen listener can call startPushServerLink on the next screen-on broadcast.
        pushHandler = new PushHandler();
        pushManager = new PushManager();
        pushManager.setHandler(pushHandler);
        jsonValidator = new JsonValidator();
        ScreenObserver screenObserver = new ScreenObserver(getApplicationContext());
        screenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {

            @Override
            public void onScreenOn() {
                if (pushManager != null) {
                    // Each screen-on tries a non-login start, which returns early when a start is
                    // already queued or the server is connected.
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
        keepCoreService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isLoginState = false;
        if (intent != null) {
            isLoginState = intent.getBooleanExtra("isLoginState", false);
        }
        startPushServerLink(isLoginState);

        // The system restarts the service with the last intent after the process is killed, so a
        // login-change flag is applied again.
        return Service.START_REDELIVER_INTENT;

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before pushManager is cleared; the stop thread keeps its own reference to it.
        endPushServerLink();
        pushManager = null;
        jsonValidator = null;

        ToastUtils.showToast(getApplicationContext(), "PushService onDestroy()");

        Logger.info(TAG, "onDestroy()");
    }

    /** 启动Push服务 */
    private void startPushServerLink(boolean isLoginState) {
        // Stops overlapping starts while a delayed start is queued, except a login change, which
        // replaces the queued start. The flag is cleared only by startPushRunnable or the
        // connected path.
        if (isPushStarting && !isLoginState) {
            return;
        }

        isPushStarting = true;

        // uid comes from the session userId parsed as an integer; an empty id or an id of 0 both
        // end up as the default 1000 below.
        int uid = 0;
        String subkey = "";

        if (!TextUtils.isEmpty(UserManager.getSession().userId)) {
            uid = Integer.valueOf(UserManager.getSession().userId);
        }
        subkey = UserManager.getSession().accessToken;
        if (uid == 0) {// 未登录时使用默认uid
            uid = PUSH_LOGIN_DEFAULT_UID;
        }
        final String deviceToken = AppUtils.getDeviceId2(getApplicationContext());

        // The old link is stopped and any queued start removed before new parameters are stored,
        // so the delayed start uses the new uid and access token.
        if (isLoginState) {// 登录态发生变化后需重新连接Push
            Logger.info(TAG, "登录态变化，重新连接push服务器，先断开原来的连接");
            endPushServerLink();
            pushHandler.removeCallbacks(startPushRunnable);
            pushManager.initParam(uid, subkey, deviceToken, 0);
            pushHandler.postDelayed(startPushRunnable, PUSH_START_DELAYED);
        } else if (isServerConnected) {
            Logger.debug(TAG, "已与PUSH正常连接");
            isPushStarting = false;
            return;
        } else {
            // Not connected yet: store current parameters and queue a start; further non-login
            // calls during the delay return at the first check.
            pushManager.initParam(uid, subkey, deviceToken, 0);
            pushHandler.postDelayed(startPushRunnable, PUSH_START_DELAYED);
        }
    }

    /** 关闭Push服务 */
    private void endPushServerLink() {
        // Acts only after startPushRunnable has run; both flags are reset at once on this thread
        // so a later start is not blocked, while the native stop runs on its own thread.
        if (isStartPush) {
            isServerConnected = false;
            isStartPush = false;
            final PushManager manager = pushManager;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (manager != null) {
                        manager.endPushJNI();
                    }
                }
            }).start();
        }
    }

    /**
     * 处理push通道给过来的数据
     */
    private void resolvePushData(String message) {
        Logger.info(TAG, "message=" + message);
        PushObject pushObject;
        // Drops empty input, the literal strings null and NULL, and text the validator rejects;
        // anything else is parsed, and an exception from parsing or handling is printed and
        // swallowed.
        if (TextUtils.isEmpty(message) // message为空、为null
                || "null".equals(message)
                || "NULL".equals(message)
                || !jsonValidator.validate(message)) { // 非法json格式
            Logger.info(TAG, "此消息内容有问题，过虑掉");
        } else {
            try {
                JSONObject messageJSON = new JSONObject(message);
                pushObject = PushObject.resolveJsonObject(messageJSON);
                handlePushMessage(pushObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handlePushMessage(PushObject pushObject) {
        if (pushObject == null || TextUtils.isEmpty(pushObject.pushId)) {
        } else {
            Logger.info(TAG, "收到消息：pushId=" + pushObject.pushId + "," + pushObject.content.title + " : " + pushObject.content.body);
            int showType = pushObject.content.showType;
            // A dialog request is downgraded to a notification when the app is in the foreground
            // or the keyguard is locked; for example, showType 1 while the lock screen is up is
            // shown as type 3.
            if (showType == 1
                    && (AppUtils.isAppInForeground(getApplicationContext()) || AppUtils
                            .isKeyguardLocked(getApplicationContext()))) {
                showType = 3;
            }

            String url = null;
            try {
                // The decoded extBody url replaces both url fields, so the notification intent and
                // the stored message use the same value; the raw value is kept if the charset is
                // unsupported.
                url = URLDecoder.decode(pushObject.content.extBody.url, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = pushObject.content.extBody.url;
            }
            pushObject.content.extra.url = url;
            pushObject.content.extBody.url = url;

            // 处理通知栏显示内容（只显示第一行）
            String noticeBody = pushObject.content.notice.body;
            // For example, a body "Sale today\nSee details" becomes "Sale today".
            if (!TextUtils.isEmpty(noticeBody)) {
                String[] noticeBodies = noticeBody.split("\n");
                pushObject.content.notice.body = noticeBodies[0];
            }
            // 处理弹框内容（只显示第一行）
            String contentBody = pushObject.content.body;
            if (!TextUtils.isEmpty(contentBody)) {
                String[] contentBodies = contentBody.split("\n");
                pushObject.content.body = contentBodies[0];
            }
            // Runs before display and after truncation, so every message with a pushId is recorded
            // with its first-line body whatever its showType.
            handleMessageReceived(pushObject);

            // Uses the possibly downgraded showType; types 0 and 2 and any unknown value show
            // nothing beyond the stored message.
            switch (showType) {

                case PushObject.ContentShowType.E_POP_DIALOG:
                    PushDialogActivity.startActivity(this, pushObject);
                    break;
                case PushObject.ContentShowType.E_NOTIFICATION:
                    Intent intent = getGotoPageIntent(pushObject.content.action, url);
                    AppNotificationMgr.getInstance(this).sendNotification(pushObject.content.notice.title, pushObject.content.notice.body, null, intent, pushObject.stamp);
                    break;
                case PushObject.ContentShowType.E_RED_FLAG:
                    break;
                case PushObject.ContentShowType.E_NONE:
                    break;
            }
        }
    }

    private void handleMessageReceived(PushObject pushObject) {
        // msgType is the key passed to MessageCenter; extBody.type picks which rich fields are
        // copied: 1 head and body text, 2 the same plus an image, 3 comment details with the title
        // as uniqueId, 4 image with description. Other types keep only the common fields.
        int twoLevelType = pushObject.content.msgType;
        Message2 message = new Message2(twoLevelType, pushObject.pushId);
        message.time = pushObject.stamp;
        message.title = pushObject.content.title;
        message.uniqueId = pushObject.content.body;
        message.type = pushObject.content.extBody.type;
        message.extra = pushObject.content.extBody.url;
        MessageCenter messageCenter = MessageCenter.getInstance(this);
        switch (pushObject.content.extBody.type) {
            case 1:
                message.content = pushObject.content.extBody.textHead;
                message.body = pushObject.content.extBody.textBody;
                break;
            case 2:
                message.content = pushObject.content.extBody.textHead;
                message.body = pushObject.content.extBody.textBody;
                message.imageUrl = pushObject.content.extBody.imageUrl;
                break;
            case 3:
                message.uniqueId = pushObject.content.title;
                message.nickname = pushObject.content.extBody.nickname;
                message.headImageUrl = pushObject.content.extBody.headUrl;
                message.topicContent = pushObject.content.extBody.sentence;
                message.topicImageUrl = pushObject.content.extBody.pictureUrl;
                message.commentContent = pushObject.content.extBody.commentContent;
                message.commentTime = pushObject.content.extBody.timestamp;
                break;
            case 4:
                message.imageUrl = pushObject.content.extBody.imageUrl;
                message.content = pushObject.content.extBody.activeDesc;
                break;
            default:
                break;
        }
        messageCenter.addMessage(twoLevelType, message);
    }

    /**
     * Maps the content action to the intent a notification opens. 2 sends the url as ACTION_VIEW;
     * 1 and 4 try UrlRouter and fall back to WebPageActivity with the url under INTENT_URL. Every
     * other action, including 3 and 0, opens MainActivity.
     */
    private Intent getGotoPageIntent(int action, String url) {
        Intent intent = null;
        switch (action) {
            case PushObject.ContentAction.ACTION_EXTERNAL_BROWSER:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
            case PushObject.ContentAction.ACTION_GOTO_PAGE:
            case PushObject.ContentAction.ACTION_INTERNAL_BROWSER:
                intent = UrlRouter.uriToIntent(this, Uri.parse(url));
                if (intent == null) {
                    intent = new Intent(this, WebPageActivity.class);
                    intent.putExtra("INTENT_URL", url);
                }
                break;
            default:
                intent = new Intent(this, MainActivity.class);
                break;
        }
        return intent;
    }

    /**
     * Local AIDL stub used only to start or stop CoreService from this service's context; its
     * methods run in-process, and callers still catch RemoteException because AIDL methods declare
     * it.
     */
    private IPushService coreService = new IPushService.Stub() {

        @Override
        public void startService() {
            Intent coreInent = new Intent(getBaseContext(), CoreService.class);
            getBaseContext().startService(coreInent);
        }

        @Override
        public void stopService() {
            Intent coreInent = new Intent(getBaseContext(), CoreService.class);
            getBaseContext().stopService(coreInent);
        }

    };

    /**
     * Called from onCreate and from every onTrimMemory callback, at any trim level.
     */
    private void keepCoreService() {
        if (!AppUtils.isServiceRunning(this, CoreService.class.getName())) {
            try {
                Logger.info(TAG, "重新启动CoreService");
                coreService.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.info(TAG, "CoreService已在运行");
        }
    }

    /**
     * 内存紧张时检查并保持CoreService运行
     */
    @Override
    public void onTrimMemory(int level) {
        Logger.info(TAG, "PushService onTrimMemory level=" + level);
        keepCoreService();
    }
}
