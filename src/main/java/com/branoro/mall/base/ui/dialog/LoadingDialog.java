/*
 * Centered dialog that wraps a LoadingView at its natural size and runs the view's rotation only
 * while the dialog is started.
 */
package com.branoro.mall.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.LoadingView;

public class LoadingDialog extends Dialog {
    private LoadingView loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.AppDialog);
        initView(context);
    }

    private void initView(Context context) {
        Window dialogWindow = getWindow();
        // Clears the decor padding so the window wraps the view without extra space.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);

        loadingView = new LoadingView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Wrap-content parameters keep the window as small as the LoadingView.
        setContentView(loadingView, params);
    }

    public void setMessage(String message) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so the rotation runs only while the dialog is shown
        // and restarts on every show.
        loadingView.startRotation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadingView.stopRotation();
    }
}
