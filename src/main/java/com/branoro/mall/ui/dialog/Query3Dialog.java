/*
 * Builds a centred dialog with up to three text lines and three buttons, all sharing one click
 * handler created with a reference to this dialog. The window is sized before the layout is
 * inflated, and the setters depend on the view fields that initViews fills, so they work only
 * after construction. Callers assign up to three listeners, which stay null until set.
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

public class Query3Dialog extends Dialog {
    private TextView mainText;
    private TextView subText;
    private TextView thirdText;

    private TextView negativeButton;
    private TextView middleButton;
    private TextView positiveButton;

    /**
     * Package-private so classes in this package, such as the click handler, can read them; each
     * is null until its setter runs.
     */
    Query3Listener firstListener;
    Query3Listener secondListener;
    Query3Listener thirdListener;

    /**
     * Created by a field initialiser, which runs before the constructor calls initViews, so it is
     * ready to be attached to the buttons.
     */
    private View.OnClickListener clickListener = new Query3ClickListener(this);

    public Query3Dialog(Context context) {
        super(context, R.style.AppDialog);
        initWindow(context);
        initViews(context);
    }

    private void initWindow(Context context) {
        int screenWidth = ScreenUtils.getScreenSize(context)[0];

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.appDialogMargin);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog spans the screen width minus a margin on each side; with a 720 px screen and
        // a 32 px margin the width is 656 px.
        layoutParams.width = screenWidth - (horizontalMargin * 2);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    private void initViews(Context context) {
        setContentView(R.layout.layout_query3_dialog);

        this.mainText = (TextView) findViewById(R.id.viewMainText);
        this.subText = (TextView) findViewById(R.id.viewSubText);
        this.thirdText = (TextView) findViewById(R.id.viewThirdText);

        this.negativeButton = (TextView) findViewById(R.id.buttonNegative);
        this.negativeButton.setOnClickListener(clickListener);

        this.middleButton = (TextView) findViewById(R.id.buttonMiddle);
        this.middleButton.setOnClickListener(clickListener);

        this.positiveButton = (TextView) findViewById(R.id.buttonPositive);
        this.positiveButton.setOnClickListener(clickListener);
    }

    public void setMiddleTextResource(int resourceId) {
        this.middleButton.setText(resourceId);
    }

    /**
     * Takes a CharSequence so styled text passed to setMainText is checked as is; null or empty
     * hides the view with GONE, anything else shows it, and the caller must already have set the
     * text.
     */
    protected void setTextOrHide(TextView view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setFirstListener(Query3Listener listener) {
        this.firstListener = listener;
    }

    public void setMainText(CharSequence text) {
        this.mainText.setText(text);
        setTextOrHide(this.mainText, text);
    }

    public void setNegativeText(String text) {
        this.negativeButton.setText(text);
    }

    public void setPositiveTextResource(int resourceId) {
        this.positiveButton.setText(resourceId);
    }

    public void setSecondListener(Query3Listener secondListener) {
        this.secondListener = secondListener;
    }

    public void setThirdListener(Query3Listener thirdListener) {
        this.thirdListener = thirdListener;
    }
}
