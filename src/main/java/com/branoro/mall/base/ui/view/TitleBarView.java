/*
 * Builds a title bar from an inflated layout with a title text or logo and a left and a right
 * button slot. Each slot holds an image button and a text button inside one container; setting an
 * icon or text shows one and hides the other, while the visible setter toggles the whole
 * container. Both buttons in a slot share the enabled state and click listener, so callers need
 * not track which one is showing. Both slots start invisible, so a caller must also make a slot
 * visible after giving it content.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;

/**
 * 通用的标题栏组件
 */
public class TitleBarView extends FrameLayout {

    /**
     * Each container wraps the image and text button of its side, so toggling it hides or shows
     * both at once.
     */
    private FrameLayout leftButtonContainer;
    private ImageButton leftImageButton;
    private Button leftButton;
    private FrameLayout rightButtonContainer;
    private ImageButton rightImageButton;
    private Button rightButton;
    private TextView titleText;
    private ImageView titleLogo;

    public TitleBarView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Inflates into this view itself, so the findViewById lookups below search the new
        // children and must run after it.
        inflate(context, R.layout.view_title_bar, this);

        titleText = (TextView) findViewById(R.id.viewTitleText);
        titleLogo = (ImageView) findViewById(R.id.viewTitleLogo);

        leftButtonContainer = (FrameLayout) findViewById(R.id.viewLeftButtonContainer);
        leftImageButton = (ImageButton) findViewById(R.id.viewLeftImageButton);
        leftButton = (Button) findViewById(R.id.viewLeftButton);

        rightButtonContainer = (FrameLayout) findViewById(R.id.viewRightButtonContainer);
        rightImageButton = (ImageButton) findViewById(R.id.viewRightImageButton);
        rightButton = (Button) findViewById(R.id.viewRightButton);

        // Slots start hidden with INVISIBLE rather than GONE, so they still take up their space in
        // the layout.
        setLeftButtonVisible(false);
        setRightButtonVisible(false);
    }

    public void setLeftButtonEnabled(boolean enabled) {
        leftButton.setEnabled(enabled);
        leftImageButton.setEnabled(enabled);
    }

    /**
     * Shows the image button and hides the text one; the container's visibility is left as is, so
     * a hidden slot stays hidden until made visible.
     */
    public void setLeftButtonIcon(int iconResID) {
        leftImageButton.setImageResource(iconResID);
        leftImageButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.INVISIBLE);
    }

    public void setLeftButtonText(int textResId) {
        // Resolves the string resource and delegates to the String overload.
        setLeftButtonText(getContext().getString(textResId));
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
        leftImageButton.setVisibility(View.INVISIBLE);
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding uses INVISIBLE, not GONE, so the slot keeps its space.
     */
    public void setLeftButtonVisible(boolean visible) {
        if (visible) {
            leftButtonContainer.setVisibility(VISIBLE);
        } else {
            leftButtonContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * The same listener goes on both buttons so clicks work whether an icon or text is showing;
     * passing null clears both.
     */
    public void setOnLeftButtonClickListener(OnClickListener listener) {
        leftImageButton.setOnClickListener(listener);
        leftButton.setOnClickListener(listener);
    }

    public void setOnRightButtonClickListener(OnClickListener listener) {
        rightImageButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }

    public void setRightButtonEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
        rightImageButton.setEnabled(enabled);
    }

    /**
     * Mirrors the left side: the icon replaces the text button without touching the container's
     * visibility.
     */
    public void setRightButtonIcon(int iconResID) {
        rightImageButton.setImageResource(iconResID);
        rightImageButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
    }

    public void setRightButtonText(int textResId) {
        setRightButtonText(getContext().getString(textResId));
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
        rightImageButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonVisible(boolean visible) {
        if (visible) {
            rightButtonContainer.setVisibility(VISIBLE);
        } else {
            rightButtonContainer.setVisibility(INVISIBLE);
        }
    }

    public void setTitleText(int textResId) {
        setTitleText(getContext().getString(textResId));
    }

    /**
     * Defaults to showing the logo when the text is empty.
     */
    public void setTitleText(CharSequence text) {
        setTitleText(text, true);
    }

    public void setTitleText(CharSequence text, boolean showLogoWhenNullText) {
        // Null or empty text hides the title with GONE and shows the logo only if requested; e.g.
        // setTitleText("", false) hides both and leaves the title area blank.
        if (TextUtils.isEmpty(text)) {
            titleText.setVisibility(View.GONE);
            if (showLogoWhenNullText) {
                titleLogo.setVisibility(View.VISIBLE);
            } else {
                titleLogo.setVisibility(View.GONE);
            }
        } else {
            // Non-empty text always hides the logo, so after any call text and logo are never
            // visible together.
            titleText.setText(text);
            titleText.setVisibility(View.VISIBLE);
            titleLogo.setVisibility(View.GONE);
        }
    }

}
