/*
 * Base fragment holding a page title, a login-required answer that subclasses may override, and a
 * handler for delayed runnables. Its loading helpers use the host BaseActivity's shared dialog
 * when the host is one, and fall back to a ProgressDialog that the fragment creates and keeps for
 * any other host. showLoading and dismissLoading must be paired so that the same dialog is closed.
 */
package com.branoro.mall.base.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class BaseFragment extends Fragment {
    protected String title = ""; // 页面标题
    private Handler handler = new Handler();
    private ProgressDialog progressDialog;

    public String getTitle() {
        return title;
    }

    /**
     * The base answer is false; subclasses override it to ask for a login.
     */
    public boolean isLoginRequired() {
        return false;
    }

    // 拦截该视图的触摸事件
    protected void disableTouch(View view) {
        // Returning true consumes every touch, so the view's own touch and click handling never
        // receives it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Both helpers use the fragment's own handler; in this class its pending runnables are removed
     * only through removeCallback.
     */
    protected final void removeCallback(Runnable r) {
        handler.removeCallbacks(r);
    }

    protected final void postDelayed(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 显示等待框
     */
    protected void showLoading(String message, boolean cancelable) {
        Activity activity = getActivity();
        // A detached fragment has no activity, so no loading display is shown.
        if (activity == null) {
            return;
        }
        // With a BaseActivity host the activity's LoadingDialog is used, so fragment and activity
        // share one dialog; other hosts get the fragment's ProgressDialog, created once and
        // reused.
        if (BaseActivity.class.isInstance(activity)) {
            ((BaseActivity) activity).showLoadingMessage(message, cancelable);
        } else {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
    }

    /**
     * 取消等待框
     */
    protected void dismissLoading() {
        Activity activity = getActivity();
        // No null check here: with no activity the isInstance test fails and only the fragment's
        // own ProgressDialog, if one exists, is closed.
        if (BaseActivity.class.isInstance(activity)) {
            ((BaseActivity) activity).dismissLoading();
        } else {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
