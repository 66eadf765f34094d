/*
 * Shows a LoadingView centered in a wrap-content dialog and ties the view's loading state to the
 * dialog's lifecycle. onStart starts loading and onStop stops it, so each show is paired with a
 * stop on dismiss.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.mall.R;
import com.branoro.mall.ui.view.LoadingView;

public class LoadingDialog extends Dialog {

    private LoadingView loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.AppDialog);
        initView(context);
    }

    private void initView(Context context) {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        loadingView = new LoadingView(context);
        // Wrap-content params keep the dialog sized to the loading view instead of filling the
        // window.
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(loadingView, lps);
    }

    public void setMessage(String content) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadingView.startLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadingView.stopLoading();
    }
}
