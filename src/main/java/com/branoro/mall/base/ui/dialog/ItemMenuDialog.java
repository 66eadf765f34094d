/*
 * Bottom dialog at full screen width hosting an ItemMenuView. Cancelling in the view closes the
 * dialog; an item click is passed to the listener and then closes it. setItems forwards the list
 * straight to the view.
 */
package com.branoro.mall.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.ItemMenuView;
import com.branoro.mall.util2.ScreenUtils;

import java.util.List;

public class ItemMenuDialog<T> extends Dialog {
    private ItemMenuView<T> menuView;
    private OnItemSelectedListener itemListener;

    public ItemMenuDialog(Context context) {
        super(context, R.style.AppDialog);

        initWindow(context);
    }

    private void initWindow(Context context) {
        int[] screenSize = ScreenUtils.getScreenSize(context);

        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The width comes from the first element of the screen size array; the height is left as
        // the window already has it.
        p.width = screenSize[0];
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);

        menuView = new ItemMenuView<T>(context);
        menuView.setOnMenuListener(new ItemMenuView.OnMenuListener() {
            @Override
            public void onCancel(ItemMenuView<?> view) {
                ItemMenuDialog.this.dismiss();
            }

            @Override
            public void onItemClick(ItemMenuView<?> view, ItemMenuView.MenuItem<?> item) {
                // The listener runs before dismiss, so it sees the dialog still shown; with no
                // listener a click only closes the dialog.
                if (itemListener != null) {
                    itemListener.onItemSelected(ItemMenuDialog.this, item);
                }
                ItemMenuDialog.this.dismiss();
            }
        });
        setContentView(menuView);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemListener = listener;
    }

    /**
     * Can be called any time after construction, since the view is built in the constructor.
     */
    public void setItems(List<ItemMenuView.MenuItem<T>> items) {
        menuView.setItems(items);
    }

    public interface OnItemSelectedListener {
        /**
         * Items arrive as MenuItem<?>, so listeners are not tied to the dialog's type parameter.
         */
        void onItemSelected(ItemMenuDialog<?> dialog, ItemMenuView.MenuItem<?> item);
    }
}
