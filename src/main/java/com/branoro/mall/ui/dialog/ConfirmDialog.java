/*
 * Builds a centered confirmation dialog with a single positive button, using a three-text layout
 * whose negative and middle buttons and dividers are hidden. The window width is fixed before the
 * content is set: the screen width minus the margin dimension on both sides. A click on the
 * positive button goes to a handler constructed with this dialog, and that handler can reach the
 * package-visible listener field.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.util.ScreenUtils;

public class ConfirmDialog extends Dialog {

    private TextView mainText;
    private TextView subText;
    private TextView thirdText;
    private TextView positiveButton;
    ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.AppDialog);
        applyWindowLayout(context);
        initViews(context);
    }

    private void applyWindowLayout(Context context) {
        int screenWidth = ScreenUtils.getScreenSize(context)[0];
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        int dialogMargin = context.getResources().getDimensionPixelSize(R.dimen.appDialogMargin);
        WindowManager.LayoutParams lp = window.getAttributes();
        // For example, a 1080 px screen with a 48 px margin gives a 984 px wide window.
        lp.width = screenWidth - dialogMargin * 2;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void initViews(Context context) {
        setContentView(R.layout.layout_query3_dialog);
        mainText = (TextView) findViewById(R.id.viewMainText);
        subText = (TextView) findViewById(R.id.viewSubText);
        thirdText = (TextView) findViewById(R.id.viewThirdText);
        findViewById(R.id.buttonNegative).setVisibility(View.GONE);
        findViewById(R.id.viewNegativeDivider).setVisibility(View.GONE);
        findViewById(R.id.buttonMiddle).setVisibility(View.GONE);
        findViewById(R.id.viewMiddleDivider).setVisibility(View.GONE);
        positiveButton = (TextView) findViewById(R.id.buttonPositive);
        positiveButton.setOnClickListener(positiveClickListener);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when
     * initViews attaches it.
     */
    private View.OnClickListener positiveClickListener = new PositiveClickHandler(this);

    /**
     * Shows the view only when text is non-null and non-empty. It changes visibility only, so
     * callers set the text themselves, as setMainText does.
     */
    protected void setTextOrHide(TextView v, String text) {
        boolean isEmpty = TextUtils.isEmpty(text);
        v.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public void setMainText(String value) {
        mainText.setText(value);
        setTextOrHide(mainText, value);
    }
}
