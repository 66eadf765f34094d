/*
 * Bridge to the "native" library that runs the push connection. startPushJNI passes the settings
 * and NATIVE_CLASS_NAME, this class's name in slash form, to native code. Native code reports
 * events through the static callback method. callback turns each event code and its first string
 * into a Message and sends it to the shared Handler. That handler is static, so calling setHandler
 * on any instance replaces it for all instances.
 */
package com.branoro.mall.notification;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.branoro.mall.utils.AppLogger;

/**
 * 自生c的native方法，用于启动和结束连接
 *
 */
public class NativeWrapper {

    /**
     * 服务器连接状态为已连接
     */
    public static final int MSG_TYPE_SERVER_CONNECTED = 1;

    /**
     * 服务器连接状态为已断开
     */
    public static final int MSG_TYPE_DISCONNECT = 2;

    /**
     * Message codes in use are 0 to 5; login success is 3 and login failure is 4.
     */
    public static final int MSG_TYPE_DYNAMIC_ADDRESS_OBTAINED = 0;

    /**
     * 登录失败
     */
    public static final int MSG_TYPE_LOGIN_FAILED = 4;

    /**
     * 登录成功
     */
    public static final int MSG_TYPE_LOGIN_SUCCESS = 3;

    /**
     * 接收到推送消息
     */
    public static final int MSG_TYPE_RECEIVED_PUSH = 5;

    static {
        // Runs once when the class loads, so the library is present before any native method is
        // called.
        System.loadLibrary("native");
    }

    public static final String NATIVE_CLASS_NAME = "com/branoro/mall/notification/NativeWrapper";
    private static final String TAG = "push:" + NativeWrapper.class.getSimpleName();
    private static Handler mHandler;

    /**
     * For example, code 5 with ["a","b"] becomes a Message with what 5 and the bundle key
     * "message" set to "a". A null or empty array gives "". If no handler has been set, the
     * message is dropped.
     */
    public static void callback(int msgCode, String[] msg) {
        AppLogger.log(TAG, "msgCode=" + msgCode);
        Message message = new Message();
        message.what = msgCode;
        String content = "";
        if (msg != null && msg.length > 0) {
            content = msg[0];
        }
        Bundle data = new Bundle();
        data.putString("message", content);
        message.setData(data);
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    /**
     * @param className   供Native使用
     */
    public native void startPushJNI(int uid, String subKey, String appId, String province,
                                    String city, String deviceArea, int regionCode, String deviceToken, int logFlag, String className);

    /**
     * 断开连接
     */
    public native void endPushJNI();

    public void setHandler(Handler handler) {
        NativeWrapper.mHandler = handler;
    }

}
