/*
 * Binder-side implementation of the push interface that keeps connection parameters and forwards
 * start and stop calls to a NativeWrapper. A caller sets the Handler first, then initParam stores
 * uid, login key, device token and log flag. startPushJNI creates the wrapper on first use, hands
 * it the handler, fills in a missing device token and passes every stored value to the native
 * start call. endPushJNI does nothing until a start has created the wrapper.
 */
package com.branoro.mall.push;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.branoro.mall.util2.Logger;

/**
 * @Description: PUSH系统服务类
 */
public class PushManager extends IPushInterface.Stub {

    public static final String TAG = PushManager.class.getSimpleName();

    private int mUid; // 启动参数uid
    private String mSubKey = ""; // 登录态参数
    private String mAppId = "7"; // 发布平台
    private String mProvince = ""; // 地区
    private String mCity = ""; // 地区
    private String mDeviceArea = "";
    private int mRegionCode;
    private String mDeviceToken = ""; // 终端设备号
    private int mLogFlag; // 日志输出标志
    private NativeWrapper nativeWrapper;
    private Handler mHandler;

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void startPushJNI() {
        if (nativeWrapper == null) {
            nativeWrapper = new NativeWrapper();
        }
        nativeWrapper.setHandler(mHandler);
        // An empty token falls back to the hardware serial, then to the uid; for example, uid 1000
        // on a device with no serial gives the token "1000".
        if (TextUtils.isEmpty(mDeviceToken)) {
            String serialNumber = Build.SERIAL;
            if (TextUtils.isEmpty(serialNumber)) {
                mDeviceToken = String.valueOf(mUid);
            } else {
                mDeviceToken = serialNumber;
            }
        }

        Logger.info(TAG, "uid:" + mUid + ",deviceToken:" + mDeviceToken);

        nativeWrapper.startPushJNI(mUid, mSubKey, mAppId, mProvince, mCity,
                mDeviceArea, mRegionCode, mDeviceToken, mLogFlag,
                NativeWrapper.NATIVE_CLASS_NAME);
    }

    @Override
    public void initParam(int uid, String subkey, String deviceToken,
            int logflag) {
        mUid = uid;
        mSubKey = subkey;
        mDeviceToken = deviceToken;
        mLogFlag = logflag;
    }

    @Override
    public void endPushJNI() {
        if (nativeWrapper != null) {
            nativeWrapper.endPushJNI();
        }
    }
}
