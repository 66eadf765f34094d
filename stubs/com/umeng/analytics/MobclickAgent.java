/*
 * Stand-in for the Umeng analytics MobclickAgent: the called static members only. Nothing is
 * collected or sent (no network); with debug mode on, each call is written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void openActivityDurationTrack(boolean open) {
        log("openActivityDurationTrack " + open);
    }

    public static void setAutoLocation(boolean auto) {
        log("setAutoLocation " + auto);
    }

    /**
     * Umeng installs a crash-recording handler here; this stub installs none and only logs the
     * flag.
     */
    public static void setCatchUncaughtExceptions(boolean catchExceptions) {
        log("setCatchUncaughtExceptions " + catchExceptions);
    }

    public static void updateOnlineConfig(Context context) {
        log("updateOnlineConfig");
    }

    public static void reportError(Context context, Throwable e) {
        log("reportError " + e);
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        log("onEvent " + eventId + " " + map);
    }

    /**
     * Umeng saves pending data here; this stub keeps no data to save.
     */
    public static void onKillProcess(Context context) {
        log("onKillProcess");
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
