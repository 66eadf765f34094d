/*
 * Base for activities that ties lifecycle events to PageTracker and runs a local broadcast
 * receiver for the unlogin action. It also keeps a shared Handler for delayed tasks and a loading
 * dialog created on first use. The receiver is registered in onResume and unregistered in onPause,
 * so it hears broadcasts only while the activity is resumed. onDestroy dismisses the dialog and
 * clears the handler's queue, so posted tasks do not run afterwards.
 */
package com.branoro.mall.ui.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.branoro.mall.App;
import com.branoro.mall.analytics.PageTracker;
import com.branoro.mall.ui.dialog.LoadingDialog;
import com.branoro.mall.util.ScreenUtils;

public abstract class BaseActivity extends FragmentActivity {
    private Handler handler;
    private LoadingDialog loadingDialog;
    /**
     * When true, every onResume posts a RestartRunnable after 100 ms.
     */
    public boolean restartOnResume;
    private BroadcastReceiver unloginReceiver;

    public BaseActivity() {
        this.restartOnResume = false;
        this.unloginReceiver = new UnloginReceiver(this);
        this.handler = new Handler();
    }

    public final void postDelayed2(Runnable task, long delay) {
        this.handler.postDelayed(task, delay);
    }

    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.unloginReceiver);
        PageTracker.onPagePause(getClass().getSimpleName());
    }

    protected void onResume() {
        ScreenUtils.adjust(this);
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.branoro.mall.ACTION_UNLOGIN");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.unloginReceiver, filter);
        PageTracker.onPageResume(getClass().getSimpleName());
        if (this.restartOnResume) {
            // This uses a new Handler rather than the shared one, so removeAllCallbacks does not
            // cancel it.
            new Handler().postDelayed(new RestartRunnable(this), 100);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read only from a bundle the system passes back, so a first launch with a
        // null bundle never calls onSystemRecovery.
        if (savedInstanceState != null && savedInstanceState.getBoolean("is_sys_recovery")) {
            App.getInstance().onSystemRecovery();
        }
        PageTracker.onPageCreate(getClass().getSimpleName());
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Marks the restored bundle as coming from a system restore; the flag is written before
        // super runs.
        savedInstanceState.putBoolean("is_sys_recovery", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
        removeAllCallbacks();
        PageTracker.onPageDestroy(getClass().getSimpleName());
    }

    protected final void removeAllCallbacks() {
        this.handler.removeCallbacksAndMessages(null);
    }

    public final void removeCallbacks(Runnable r) {
        this.handler.removeCallbacks(r);
    }

    public void showLoading(int resId) {
        showLoadingRes(resId, false);
    }

    public void showLoadingDialog(String msg, boolean cancelable) {
        // One dialog is created on first use and then reused, with its message and cancelable flag
        // reset on every show.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
        }
        this.loadingDialog.setMessage(msg);
        this.loadingDialog.setCancelable(cancelable);
        this.loadingDialog.show();
    }

    public void showLoadingRes(int resId, boolean cancelable) {
        showLoadingDialog(getString(resId), cancelable);
    }

    public void showLoadingText(String msg) {
        showLoadingDialog(msg, false);
    }

    public boolean isLoadingShowing() {
        return this.loadingDialog != null && this.loadingDialog.isShowing();
    }

    public void hideLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }
}
