/*
 * Wraps an auth callback so each result is posted to a main-looper Handler, letting results from
 * WxAuth's worker thread touch the UI; the wrapped callback must be non-null when the post runs.
 */
package com.branoro.wxsdk.auth;

import android.os.Handler;
import android.os.Looper;

public class WxAuthListenerWrapper implements WxAuthCallback {
    public WxAuthListenerWrapper(WxAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(final WxAuthResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    private WxAuthCallback callback;
}
