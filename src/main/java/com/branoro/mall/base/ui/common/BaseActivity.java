/*
 * Base activity for the app's screens. It owns one lazily built LoadingDialog that every
 * showLoading variant reuses, and one Handler through which subclasses post and cancel runnables.
 * It also holds a receiver that opens LoginActivity when the local ACTION_UNLOGIN broadcast
 * arrives. The receiver is registered in onResume and removed in onPause, so it reacts only while
 * the activity is resumed. On destroy, pending runnables on the shared handler are cleared and the
 * dialog is dismissed, and each lifecycle step passes the simple class name to StatisticManager.
 */
package com.branoro.mall.base.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.branoro.mall.App;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.dialog.LoadingDialog;
import com.branoro.mall.user.ui.activity.LoginActivity;
import com.branoro.mall.util2.Logger;
import com.branoro.mall.util2.ScreenUtils;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Other code sets this before the activity resumes; onResume then hides the soft keyboard once
     * and resets it to false.
     */
    public boolean keyboardHidePending = false;

    /**
     * Built with the constructing thread's looper; every post and remove method below goes through
     * this one instance, which is what lets removeAllCallbacks cancel all of them.
     */
    private Handler handler = new Handler();
    /**
     * Null until the first showLoadingMessage call, then kept and reused for every later call.
     */
    private LoadingDialog loadingDialog;

    private final BroadcastReceiver unloginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; the check also covers any other intent reaching
            // onReceive.
            if ("com.branoro.mall.ACTION_UNLOGIN".equals(intent.getAction())) {
                Logger.info(BaseActivity.this.getClass().getSimpleName(), "receive unlogin broadcast");
                // 未登录
                LoginActivity.start(BaseActivity.this);
            }
        }
    };

    /**
     * 显示等待框
     */
    public void showLoading(int messageId) {
        // Non-cancelable by default.
        showLoadingWithCancel(messageId, false);
    }

    /**
     * Resolves the string resource, then hands over to showLoadingMessage.
     */
    public void showLoadingWithCancel(int messageId, boolean cancelable) {
        String message = this.getString(messageId);
        showLoadingMessage(message, cancelable);
    }

    public void showLoadingText(String message) {
        showLoadingMessage(message, false);
    }

    /**
     * Every loading entry point ends here; repeated calls update and reshow the same dialog rather
     * than stacking new ones.
     */
    public void showLoadingMessage(String message, boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    /**
     * False when the dialog was never created.
     */
    protected boolean isLoading() {
        return (loadingDialog != null) && loadingDialog.isShowing();
    }

    /**
     * 取消等待框
     */
    public void dismissLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    public final void removeCallback(Runnable r) {
        handler.removeCallbacks(r);
    }

    public final void postDelayed2(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public final void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Passing null removes every pending callback and message on the handler, not just one
     * runnable.
     */
    public final void removeAllCallbacks() {
        handler.removeCallbacksAndMessages(null/* remove all msg */);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restarts the app through App when the bundle carries a true is_sys_recovery flag;
        // onRestoreInstanceState is the code that writes that flag.
        if ((savedInstanceState != null) && savedInstanceState.getBoolean("is_sys_recovery")) {
            App.getInstance().restart();
        }

        StatisticManager.logBasicEvent(this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 取消所有已发送但未执行的消息
        removeAllCallbacks();
        // Closes a loading dialog still on screen so it is not left attached to a destroyed
        // activity.
        dismissLoading();

        StatisticManager.logErrorEvent(this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 停止监听未登录广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unloginReceiver);

        StatisticManager.logExposureEvent(this.getClass().getSimpleName());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag is written into the bundle before the superclass restores view state from it.
        savedInstanceState.putBoolean("is_sys_recovery", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        ScreenUtils.adjustWindow(this);
        super.onResume();
        // 监听未登录广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.branoro.mall.ACTION_UNLOGIN");
        // Local broadcasts only: the receiver hears intents sent through LocalBroadcastManager in
        // this process, and only between onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(unloginReceiver, iFilter);

        StatisticManager.logClickEvent(this.getClass().getSimpleName());
        // The hide runs 100 ms after resume on a new local Handler rather than the shared one, so
        // removeAllCallbacks does not cancel it; the flag is cleared only once the runnable runs.
        if (keyboardHidePending) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenUtils.hideSoftInput(BaseActivity.this, BaseActivity.this.getCurrentFocus());
                    keyboardHidePending = false;
                }
            }, 100);

        }
    }
}
