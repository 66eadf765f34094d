/*
 * Single-button confirmation dialog built on a three-button layout with the negative and middle
 * buttons and their dividers hidden. The window is centered and sized to the screen width minus a
 * margin on each side. A positive click asks the listener, when there is one, whether to close;
 * with no listener the dialog always closes. setMainText hides the main line when given null or
 * empty text.
 */
package com.branoro.mall.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.util2.ScreenUtils;

/**
 * 通用确定对话框，只有确定按钮
 */
public class ConfirmDialog extends Dialog {
    private TextView mainText;
    private TextView subText;
    private TextView thirdText;
    private TextView positiveButton;
    private OnConfirmListener callback;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Defaults to closing; only a listener returning false keeps the dialog open.
            boolean close = true;
            switch (v.getId()) {
                case R.id.buttonPositive:
                    if (callback != null) {
                        close = callback.onConfirm(ConfirmDialog.this);
                    }
                    break;

                default:
                    break;
            }

            if (close) {
                ConfirmDialog.this.dismiss();
            }
        }
    };

    public ConfirmDialog(Context context) {
        super(context, R.style.AppDialog);
        applyWindowLayout(context);
        initViews(context);
    }

    private void applyWindowLayout(Context context) {
        // The first element of the returned array is used as the window width below.
        int[] screenSize = ScreenUtils.getScreenSize(context);

        Window dialogWindow = getWindow();
        // Clears the decor view's padding so the width set below is not reduced by the window's
        // default insets.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.appDialogMargin);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // One margin is taken from each side: for example a 1080 px screen with a 48 px margin
        // gives 1080 - 96 = 984 px.
        p.width = (screenSize[0] - (margin * 2));
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);
    }

    private void initViews(Context context) {
        setContentView(R.layout.layout_query3_dialog);
        mainText = (TextView) findViewById(R.id.viewMainText);
        subText = (TextView) findViewById(R.id.viewSubText);
        thirdText = (TextView) findViewById(R.id.viewThirdText);

        // Hides everything except the positive button so the shared layout shows a single action.
        findViewById(R.id.buttonNegative).setVisibility(View.GONE);
        findViewById(R.id.viewNegativeDivider).setVisibility(View.GONE);
        findViewById(R.id.buttonMiddle).setVisibility(View.GONE);
        findViewById(R.id.viewMiddleDivider).setVisibility(View.GONE);

        positiveButton = (TextView) findViewById(R.id.buttonPositive);
        positiveButton.setOnClickListener(clickListener);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    protected void setTextVisibility(TextView view, String commonText) {
        // Null or empty text hides the view; any other text shows it.
        view.setVisibility(TextUtils.isEmpty(commonText) ? View.GONE : View.VISIBLE);
    }

    public void setMainText(String mainText) {
        this.mainText.setText(mainText);
        setTextVisibility(this.mainText, mainText);
    }

    /**
     * Return true to dismiss the dialog after the click, false to leave it open.
     */
    public interface OnConfirmListener {
        boolean onConfirm(ConfirmDialog dialog);
    }
}
