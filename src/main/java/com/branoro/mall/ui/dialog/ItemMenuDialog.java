/*
 * Shows an ItemMenuView as a screen-wide dialog pinned to the bottom. setItems passes items
 * straight to that view. The view's menu events go to an ItemMenuListener constructed with this
 * dialog, which can reach the caller's menuListener through the package-visible field.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.mall.R;
import com.branoro.mall.util.ScreenUtils;
import com.branoro.mall.ui.view.ItemMenuView;

import java.util.List;

public class ItemMenuDialog extends Dialog {

    private ItemMenuView menuView;
    MenuListener menuListener;

    public ItemMenuDialog(Context context) {
        super(context, R.style.AppDialog);
        initView(context);
    }

    private void initView(Context context) {
        int screenWidth = ScreenUtils.getScreenSize(context)[0];
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Uses the measured screen width in pixels rather than MATCH_PARENT, and leaves the height
        // as the window has it.
        lp.width = screenWidth;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        menuView = new ItemMenuView(context);
        menuView.setOnMenuListener(new ItemMenuListener(this));
        setContentView(menuView);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setItems(List items) {
        menuView.setItems(items);
    }
}
