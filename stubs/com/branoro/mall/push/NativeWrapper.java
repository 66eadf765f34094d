/*
 * Stand-in for the native push library ("libnative", loaded by the app's NativeWrapper with
 * System.loadLibrary). The library keeps a long connection to the device-side push service, which
 * no host here provides and which cannot be loaded on a JVM. This class keeps the Java side of
 * mall.notification.NativeWrapper (message codes, callback into the shared Handler, setHandler)
 * and replaces the two native methods: starting the link reports a disconnect through callback, as
 * the library does when its service is unreachable; ending it reports nothing.
 */
package com.branoro.mall.push;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class NativeWrapper {

    public static final int MSG_TYPE_SERVER_CONNECTED = 1;

    public static final int MSG_TYPE_DISCONNECT = 2;

    public static final int MSG_TYPE_DYNAMIC_ADDRESS_OBTAINED = 0;

    public static final int MSG_TYPE_LOGIN_FAILED = 4;

    public static final int MSG_TYPE_LOGIN_SUCCESS = 3;

    public static final int MSG_TYPE_RECEIVED_PUSH = 5;

    public static final String NATIVE_CLASS_NAME = "com/branoro/mall/push/NativeWrapper";
    private static Handler mHandler;

    public static void callback(int msgCode, String[] msg) {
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

    public void startPushJNI(int uid, String subKey, String appId, String province,
                             String city, String deviceArea, int regionCode, String deviceToken, int logFlag, String className) {
        callback(MSG_TYPE_DISCONNECT, null);
    }

    public void endPushJNI() {
    }

    public void setHandler(Handler handler) {
        NativeWrapper.mHandler = handler;
    }
}
