/*
 * A FrameLayout row for a menu list that inflates its own layout into itself and exposes setters
 * for the title, the icon, the right-hand badge, the description and the divider. All three
 * constructors go through initView, so the child views exist however the view is created, whether
 * from code or from XML.
 */
package com.branoro.user.ui.view;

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

    private ImageView menuIcon;
    private TextView titleView;
    private TextView dotRightView;
    private TextView menuDescView;
    private View dividerView;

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

    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passing this as the root attaches the inflated children directly, so the findViewById
        // calls below resolve against them.
        inflate(context, R.layout.layout_personal_menu_list_item, this);
        titleView = (TextView) findViewById(R.id.viewTitle);
        menuIcon = (ImageView) findViewById(R.id.viewPicture);
        dotRightView = (TextView) findViewById(R.id.viewDotRight);
        dividerView = findViewById(R.id.viewDivider);
        menuDescView = (TextView) findViewById(R.id.viewMenuDesc);

        // The badge starts INVISIBLE so it keeps its space in the row, and the description starts
        // empty.
        dotRightView.setVisibility(View.INVISIBLE);
        menuDescView.setText("");
    }

    public void loadIcon(String iconUrl, int placeHolderResId) {
        // Glide shows the placeholder until the load finishes, and dontAnimate and dontTransform
        // display the image without a crossfade or any transformation.
        Glide.with(getContext()).load(iconUrl).dontAnimate().dontTransform()
                .placeholder(placeHolderResId).into(menuIcon);
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            dividerView.setVisibility(VISIBLE);
        } else {
            // The divider uses GONE and gives up its space, whereas the badge only goes INVISIBLE.
            dividerView.setVisibility(GONE);
        }
    }

    public void setDotRightText(String dotStr) {
        // A null or empty string hides the badge but leaves its old text in place.
        if (!TextUtils.isEmpty(dotStr)) {
            dotRightView.setText(dotStr);
            dotRightView.setVisibility(VISIBLE);
        } else {
            dotRightView.setVisibility(View.INVISIBLE);
        }
    }

    public void setDotRightVisible(boolean visible) {
        if (visible) {
            dotRightView.setVisibility(VISIBLE);
        } else {
            dotRightView.setVisibility(INVISIBLE);
        }
    }

    public void setMenuDescText(String desc) {
        menuDescView.setText(desc);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
