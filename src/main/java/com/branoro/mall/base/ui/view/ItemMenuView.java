/*
 * Builds a vertical menu of text entries from a list of MenuItem objects, with a cancel button
 * from its layout, and reports taps to one OnMenuListener. setItems stores the list and rebuilds
 * the entry views. Each entry carries its MenuItem as a view tag, which a shared click handler
 * reads back to tell the listener which entry was tapped. Both the entries and the cancel button
 * drop taps that ClickUtils flags as double clicks.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.util2.ClickUtils;

import java.util.List;

public class ItemMenuView<T> extends FrameLayout {

    /**
     * One menu entry. label is the shown text, while id and data are not read here and go back to
     * the listener unchanged.
     */
    public static class MenuItem<T> {

        public int id;

        public T data;

        public String label;

        public MenuItem(int id, String label, T data) {
            this.id = id;
            this.label = label;
            this.data = data;
        }

    }

    public interface OnMenuListener {
        /**
         * 取消事件监听器
         * @param itemMenu 菜单视图
         */
        abstract void onCancel(ItemMenuView<?> itemMenu);

        /**
         * 点击菜单项事件
         * @param itemMenu 菜单视图
         * @param menuItem 菜单项
         */
        abstract void onItemClick(ItemMenuView<?> itemMenu, MenuItem<?> menuItem);
    }

    public ItemMenuView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public ItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ItemMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private List<MenuItem<T>> items;

    private LinearLayout container;

    private TextView cancelButton;

    private OnMenuListener listener;

    /**
     * Shared by all entry views. The MenuItem is read from the tapped view's tag, so the tag key
     * here must match the one used in buildItems.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ClickUtils.isDoubleClick()) {
                if (listener != null) {
                    // The cast is unchecked because view tags are plain Object; it holds as long
                    // as only buildItems sets this tag.
                    @SuppressWarnings("unchecked")
                    MenuItem<T> menu = (MenuItem<T>) view.getTag(R.id.tagData);
                    listener.onItemClick(ItemMenuView.this, menu);
                }
            }
        }
    };

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        View.inflate(context, R.layout.layout_item_menu, this);
        container = (LinearLayout) findViewById(R.id.viewMenuContainer);
        cancelButton = (TextView) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isDoubleClick()) {
                    if (listener != null) {
                        listener.onCancel(ItemMenuView.this);
                    }
                }
            }
        });
    }

    /**
     * Needs a non-null items list, set through setItems.
     */
    private void buildItems() {
        final Context context = getContext();
        final Resources resources = context.getResources();
        final int dividerSize = resources.getDimensionPixelSize(R.dimen.appDividerSize);
        // 防止重复创建
        container.removeAllViews();
        // Because the container is cleared first, calling setItems again replaces the entries
        // rather than appending them. With 3 items the container ends with 6 children, each entry
        // followed by a divider, the last entry included.
        for (int i = 0; i < items.size(); i ++) {
            MenuItem<T> menu = items.get(i);
            // Inflated without a parent; its layout params are given in the addView call below.
            TextView itemView = (TextView) View.inflate(context, R.layout.layout_item_menu_item, null);
            itemView.setText(menu.label);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(R.id.tagData, menu);
            container.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 添加分割线
            View divider = new View(context);
            divider.setBackgroundResource(R.color.appDividerColor);
            container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerSize));
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes up no space.
     */
    public void setCancelMenuVisible(boolean visible) {
        if (visible) {
            cancelButton.setVisibility(VISIBLE);
        } else {
            cancelButton.setVisibility(GONE);
        }
    }

    public void setItems(List<MenuItem<T>> items) {
        // The list is kept by reference; later changes to it show only after another setItems
        // call.
        this.items = items;
        buildItems();
    }

    public void setOnMenuListener(OnMenuListener listener) {
        this.listener = listener;
    }

}
