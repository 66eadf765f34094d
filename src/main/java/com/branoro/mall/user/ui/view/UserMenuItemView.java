/*
 * Menu row view with a title, an icon loaded by Glide, a right-hand dot or badge, a description
 * text and a divider. The dot starts INVISIBLE and the description empty; hiding the dot with
 * INVISIBLE rather than GONE keeps its space, so the row layout does not shift when it toggles.
 */
package com.branoro.mall.user.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;

public class UserMenuItemView extends FrameLayout {
    private TextView title;
    private ImageView icon;
    private TextView dotRight;
    private View divider;
    private TextView menuDesc;

    public UserMenuItemView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public UserMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public UserMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Called from each constructor to inflate the row into this view and look up its children.
     */
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.layout_personal_menu_list_item, this);
        title = (TextView) findViewById(R.id.viewTitle);
        icon = (ImageView) findViewById(R.id.viewPicture);
        dotRight = (TextView) findViewById(R.id.viewDotRight);
        divider = findViewById(R.id.viewDivider);
        menuDesc = (TextView) findViewById(R.id.viewMenuDesc);

        dotRight.setVisibility(View.INVISIBLE);
        menuDesc.setText("");
    }

    public void loadIcon(String iconPath, int defaultIcon) {
        //加载图标
        Glide.with(getContext())
                .load(iconPath)
                .dontAnimate()
                .dontTransform()
                .placeholder(defaultIcon)
                .into(icon);
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            divider.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the divider's space, unlike the dot, which is only made invisible.
            divider.setVisibility(View.GONE);
        }
    }

    public void setDotRightText(String text) {
        // Null or empty text hides the dot but leaves its previous text in place.
        if (!TextUtils.isEmpty(text)) {
            dotRight.setText(text);
            dotRight.setVisibility(View.VISIBLE);
        } else {
            dotRight.setVisibility(View.INVISIBLE);
        }
    }

    public void setDotRightVisible(boolean visible) {
        if (visible) {
            dotRight.setVisibility(View.VISIBLE);
        } else {
            dotRight.setVisibility(View.INVISIBLE);
        }
    }

    public void setMenuDescText(String text) {
        menuDesc.setText(text);
    }

    /**
     * This overload takes a string resource id; the other takes literal text.
     */
    public void setTitle(int titleRes) {
        title.setText(titleRes);
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }
}
