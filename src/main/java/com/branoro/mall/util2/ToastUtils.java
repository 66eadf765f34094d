/*
 * Shows centered toasts, either default or with a custom layout, from any thread. Each show method
 * checks AppUtils.isMainThread. Off the main thread, it wraps the same call in a Runnable and
 * posts it through Activity.runOnUiThread, or through a main-looper Handler for other contexts.
 * The call then re-enters on the main thread and takes the direct branch. currentToast is the
 * shared slot that holds the toast while it is built and shown.
 */
package com.branoro.mall.util2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.utils.NetworkUtils;

public class ToastUtils {

    /**
     * Only reassigned on the main thread, and set back to null right after show().
     */
    protected static Toast currentToast;

    public static void showToastRes(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, Gravity.CENTER);
    }

    public static void showToastWithDuration(Context context, String message,int gravity) {
        showToastAt(context, message, Gravity.CENTER, 0);
    }

    /**
     * duration goes straight to Toast.makeText. The showToast path passes 0, which is the value of
     * Toast.LENGTH_SHORT.
     */
    public static void showToastAt(final Context context, final String message,
                                   final int gravity, final int duration) {
        if (AppUtils.isMainThread()) {
            if (currentToast != null) {
                currentToast.cancel();
            }
//只弹一个toast
            currentToast = Toast.makeText(context, message, duration);
            currentToast.setGravity(gravity, 0, 0);
            currentToast.show();
            currentToast = null;
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showToastAt(context, message, gravity, duration);
                }
            };
            // Either way, the runnable calls showToastAt again with the same arguments, now on the
            // main thread.
            if (context instanceof Activity) {
                ((Activity)context).runOnUiThread(runnable);
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

    public static void showCustomToastRes(Context context, int resId) {
        // The text comes from NetworkUtils.getErrorMessage for the given resource id. An empty
        // result shows no toast.
        String message = NetworkUtils.getErrorMessage(context, resId);
        if (!TextUtils.isEmpty(message))
            showToast(context, message);
    }
//用户自定义toast
    public static void showCustomToast(final Context context, final String message) {
        if (AppUtils.isMainThread()) {
            if (currentToast != null) {
                currentToast.cancel();
            }

            currentToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            currentToast.setGravity(Gravity.CENTER, 0, 0);
            // The layout is inflated with no parent. Its toastText view receives the message, and
            // the whole view replaces the toast's default one.
            View v = View.inflate(context, R.layout.view_custon_toast, null);
            TextView text = (TextView)v.findViewById(R.id.toastText);
            text.setText(message);
            currentToast.setView(v);
            currentToast.show();
            currentToast = null;
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showCustomToast(context, message);
                }
            };
            if (context instanceof Activity) {
                ((Activity)context).runOnUiThread(runnable);
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }
}
