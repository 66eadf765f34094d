/*
 * Service-side implementation of IPushInterface. initParam stores uid, subKey, deviceToken and
 * logFlag. startPushJNI creates a single NativeWrapper the first time, gives it the handler from
 * setHandler, and starts native push with the stored values plus the app id, location fields and
 * region code, which nothing here assigns. endPushJNI stops it. setHandler must run before
 * startPushJNI, or native events are dropped.
 */
package com.branoro.mall.notification;

import android.os.Handler;

import com.branoro.mall.utils.AppLogger;

public class PushManager extends IPushInterface$Stub {

    public static final String TAG = PushManager.class.getSimpleName();

    private int mUid;

    /**
     * The starting empty values are what startPushJNI sends if initParam was never called.
     */
    private String mSubKey = "";
    private String mAppId = "YOUR_APP_ID";
    private String mProvince = "";
    private String mCity = "";
    private String mDeviceArea = "";
    private int mRegionCode;
    private String mDeviceToken = "";
    private int mLogFlag;

    private NativeWrapper nativeWrapper;
    private Handler mHandler;

    @Override
    public void endPushJNI() {
        // Calling this before any start does nothing.
        if (nativeWrapper != null) {
            nativeWrapper.endPushJNI();
        }
    }

    @Override
    public void initParam(int uid, String subKey, String deviceToken, int logFlag) {
        this.mUid = uid;
        this.mSubKey = subKey;
        this.mDeviceToken = deviceToken;
        this.mLogFlag = logFlag;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void startPushJNI() {
        if (nativeWrapper == null) {
            // The wrapper is created once and reused, so a later endPushJNI reaches the same
            // instance that was started.
            nativeWrapper = new NativeWrapper();
        }
        // The handler is passed on each start. If setHandler was never called it is null, and
        // NativeWrapper.callback discards the events.
        nativeWrapper.setHandler(this.mHandler);
        AppLogger.log(TAG, "uid:" + mUid);
        nativeWrapper.startPushJNI(mUid, mSubKey, mAppId, mProvince, mCity, mDeviceArea,
                mRegionCode, mDeviceToken, mLogFlag, NativeWrapper.NATIVE_CLASS_NAME);
    }

}
