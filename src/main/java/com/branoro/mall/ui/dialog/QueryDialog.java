/*
 * Builds a centred two-button dialog of fixed width with a main text line, whose buttons share one
 * click handler created with this dialog. The constructor sizes the window from a dimension
 * resource and then inflates the layout, so the text and listener setters work only after
 * construction. Texts can be given as strings or as string resource ids.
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

public class QueryDialog extends Dialog {

    private TextView mainText;
    private TextView subText;
    private TextView thirdText;

    private TextView negativeButton;
    private TextView positiveButton;

    /**
     * Package-private so classes in this package, such as the click handler, can read them; each
     * is null until its setter runs.
     */
    QueryListener firstListener;
    QueryListener secondListener;
    private View.OnClickListener clickListener = new QueryClickListener(this);

    public QueryDialog(Context context) {
        super(context, R.style.AppDialog);
        initWindow(context);
        initViews(context);
    }

    private void initWindow(Context context) {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width comes straight from a dimension resource rather than from the screen size, so
        // it does not change with screen width.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.appDialogWidth);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
    }

    private void initViews(Context context) {
        setContentView(R.layout.layout_query_dialog);

        this.mainText = (TextView) findViewById(R.id.viewMainText);

        this.subText = (TextView) findViewById(R.id.viewSubText);
        this.thirdText = (TextView) findViewById(R.id.viewThirdText);

        this.negativeButton = (TextView) findViewById(R.id.buttonNegative);
        this.negativeButton.setOnClickListener(clickListener);

        this.positiveButton = (TextView) findViewById(R.id.buttonPositive);
        this.positiveButton.setOnClickListener(clickListener);
    }

    public void setMainTextResource(int resourceId) {
        // Resolves the id to a string first so the text goes through setMainText and gets the same
        // hide-when-empty handling.
        setMainText(getContext().getString(resourceId));
    }

    /**
     * Null or empty hides the view with GONE, anything else shows it; callers set the text before
     * calling this.
     */
    protected void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setFirstListener(QueryListener listener) {
        this.firstListener = listener;
    }

    public void setMainText(String text) {
        this.mainText.setText(text);
        setTextOrHide(this.mainText, text);
    }

    public void setNegativeTextResource(int resourceId) {
        this.negativeButton.setText(resourceId);
    }

    public void setSecondListener(QueryListener listener) {
        this.secondListener = listener;
    }

    public void setNegativeText(String text) {
        this.negativeButton.setText(text);
    }

    public void setPositiveTextResource(int resourceId) {
        this.positiveButton.setText(resourceId);
    }
}
