/*
 * Menu of text rows with a cancel button, filled from a list of MenuItem objects. setItems stores
 * the list and rebuilds the container, adding an inflated text row and a divider for each item.
 * Every row shares one ItemClickListener and holds its MenuItem under the R.id.tagData tag. The
 * cancel button gets a CancelClickListener; both listeners are built with this view, and
 * menuListener is package-private.
 */
package com.branoro.mall.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.R;

import java.util.List;

public class ItemMenuView extends FrameLayout {

	/** 菜单监听器 */
	OnMenuListener menuListener;
	/** 菜单列表：可绑定给LinearLayout */
	private LinearLayout menuContainer;
	/** 取消按钮 */
	private TextView cancelButton;
	/** 数据菜单项 */
	private List items;

	/** 菜单项点击监听器 */
	private OnClickListener itemClickListener = new ItemClickListener(this);

	public ItemMenuView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ItemMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ItemMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * 填充菜单项
	 */
	private void populateItems() {
		Context context = getContext();
		Resources res = context.getResources();
		int dividerHeight = res.getDimensionPixelSize(R.dimen.appDividerSize);

		// Old rows are removed so repeated setItems calls replace the menu rather than add to it.
		menuContainer.removeAllViews();

		// items must be non-null and hold only MenuItem objects; a null list throws here.
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.get(i);
			TextView view = (TextView) View.inflate(context, R.layout.layout_item_menu_item, null);
			view.setText(item.text);
			view.setOnClickListener(itemClickListener);
			// Each row keeps its MenuItem under R.id.tagData, so the one shared listener can tell
			// rows apart from the clicked view alone.
			view.setTag(R.id.tagData, item);

			// Menu Item
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			menuContainer.addView(view, params);

			// Menu Divider
			View divider = new View(context);
			// A divider follows every row, including the last, with height appDividerSize.
			divider.setBackgroundResource(R.color.appDividerColor);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					dividerHeight);
			menuContainer.addView(divider, params);
		}

	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		View.inflate(context, R.layout.layout_item_menu, this);
		menuContainer = (LinearLayout) findViewById(R.id.viewMenuContainer);

		// Cancel Button
		cancelButton = (TextView) findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}

	public void setCancelMenuVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden button takes no space.
		if (visible) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	public void setItems(List items) {
		this.items = items;
		populateItems();
	}

	public void setOnMenuListener(OnMenuListener listener) {
		this.menuListener = listener;
	}

}
