/*
 * Builds a centred confirmation dialog with an optional icon, a main and a secondary text line,
 * and two buttons that share one click handler built with this dialog. The constructor sizes the
 * window first and then inflates the layout and looks up the views, so the setters work only after
 * construction. Callers fill the texts and register confirm and cancel listeners before showing
 * the dialog.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.util.ScreenUtils;

public class PushQueryDialog extends Dialog {
    private ImageView icon;
    private TextView mainText;
    private TextView subText;

    private TextView negativeButton;
    private TextView positiveButton;

    /**
     * Package-private so other classes in this package, such as the click handler created below
     * with this dialog, can reach them; both stay null until their setters are called.
     */
    PushQueryListener confirmListener;
    PushQueryListener cancelListener;

    /**
     * Field initialisers run after the Dialog constructor returns but before the rest of this
     * constructor, so this handler already exists when initViews attaches it to both buttons.
     */
    private View.OnClickListener clickListener = new PushQueryClickListener(this);

    public PushQueryDialog(Context context) {
        super(context, R.style.AppDialog);
        initWindow(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_push_query_dialog);

        this.icon = (ImageView) findViewById(R.id.viewIcon);
        this.mainText = (TextView) findViewById(R.id.viewMainText);
        this.subText = (TextView) findViewById(R.id.viewSubText);

        this.negativeButton = (TextView) findViewById(R.id.buttonNegative);
        this.negativeButton.setOnClickListener(clickListener);

        this.positiveButton = (TextView) findViewById(R.id.buttonPositive);
        this.positiveButton.setOnClickListener(clickListener);
    }

    private void initWindow(Context context) {
        int screenWidth = ScreenUtils.getScreenSize(context)[0];

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        int horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.appDialogMargin);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is the screen width less one margin on each side, e.g. a 1080 px screen with a 48
        // px margin gives 984 px; height follows the content.
        layoutParams.width = screenWidth - (horizontalMargin * 2);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    public void setIconResource(int resourceId) {
        this.icon.setImageResource(resourceId);
        this.icon.setVisibility(View.VISIBLE);
    }

    /**
     * Only toggles visibility: a null or empty string hides the view with GONE so it takes no
     * space, and any other string shows it; callers set the text themselves first.
     */
    protected void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setConfirmListener(PushQueryListener listener) {
        this.confirmListener = listener;
    }

    public void setMainText(String text) {
        this.mainText.setText(text);
        setTextOrHide(this.mainText, text);
    }

    public void setCancelListener(PushQueryListener listener) {
        this.cancelListener = listener;
    }

    public void setSubText(String text) {
        this.subText.setText(text);
        setTextOrHide(this.subText, text);
    }

    public void setNegativeText(String text) {
        this.negativeButton.setText(text);
    }

    public void setPositiveText(String text) {
        this.positiveButton.setText(text);
    }
}
