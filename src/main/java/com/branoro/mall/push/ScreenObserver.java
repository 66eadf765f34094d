/*
 * Watches screen-on, screen-off and user-present broadcasts and forwards each to a single
 * ScreenStateListener. requestScreenStateUpdate stores the listener before registering a receiver
 * on the given context, so the listener is set before any broadcast can arrive;
 * stopScreenStateUpdate unregisters it. Screen-on state can also be read through a reflectively
 * looked-up PowerManager.isScreenOn, and isScreenLocked reports the keyguard state.
 */
package com.branoro.mall.push;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * ScreenObserver listens for screen on/off and user-present broadcasts.
 */
public class ScreenObserver {
    private static String TAG = "ScreenObserver";

    private ScreenBroadcastReceiver mScreenReceiver;
    private ScreenStateListener mScreenStateListener;
    private Context mContext;

    /**
     * Static, so every instance overwrites the same reflected method; it stays null when the
     * lookup fails.
     */
    private static Method mReflectScreenState;

    public ScreenObserver(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();

        // check api for screen on/off
        try {
            mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
        } catch (Exception nsme) {
            Log.d(TAG, "API < 7," + nsme);
        }
    }

    /**
     * screen state broadcast receiver
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread of the registering context and relies on the listener
            // already being set.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                mScreenStateListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                mScreenStateListener.onUserPresent();
            }
        }
    }

    private void firstGetScreenState() {
        PowerManager powerManager = (PowerManager) mContext
                .getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(powerManager)) {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOn();
            }
        } else {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    /**
     * 获取是否处于锁屏状态
     * 
     * @return true--处于锁屏 false不处于锁屏状态
     */
    static public final boolean isScreenLocked(Context c) {
        // Uses the keyguard's restricted input mode, which is true while the lock screen limits
        // input.
        android.app.KeyguardManager mKeyguardManager = (KeyguardManager) c
                .getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Check if the screen is on or off
     */
    private static boolean isScreenOn(PowerManager powerManager) {
        // Any failure, including a null reflected method, is swallowed and reported as screen off.
        boolean screenState = false;
        try {
            screenState = (Boolean) mReflectScreenState.invoke(powerManager);
        } catch (Exception e) {
        }
        return screenState;
    }

    private void startScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // Screen on and off broadcasts reach only receivers registered at runtime, as this one is.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * register the listener and start receiving screen state broadcasts
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        startScreenBroadcastReceiver();
    }

    public void stopScreenStateUpdate() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so call
        // this once and only after requestScreenStateUpdate.
        mContext.unregisterReceiver(mScreenReceiver);
    }

    /**
     * Screen state change listener.
     */
    public interface ScreenStateListener {
        public void onScreenOn();

        public void onScreenOff();

        public void onUserPresent();
    }
}
