/*
 * Indicator strip: one ImageView per indicator; the child at currentIndex shows the selected
 * drawable and the rest show the normal one. Drawables and horizontal padding come from
 * Styleables.IndicatorView attributes or from setters. setIndicatorCount rebuilds the children and
 * resets the selection to 0. The drawable and padding setters restyle the existing children.
 * setCurrentIndex swaps just two images.
 */
package com.branoro.mall.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.mall.Styleables;

public class IndicatorView extends LinearLayout {

	/** 普通状态图片 */
	private int normalDrawable;
	/** 选中状态图片 */
	private int selectedDrawable;
	/** 指示器边距 */
	private int indicatorPadding;

	/** 指示器数量 */
	private int indicatorCount;
	/** 当前指针位置 */
	private int currentIndex = 0;

	public IndicatorView(Context context) {
		super(context);
        init(context, null, 0);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs, 0);
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Only attributes present in attrs are read; any that are absent leave their field at 0,
		// which means no drawable and no padding.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.IndicatorView);

		final int N = a.getIndexCount();

		for (int i = 0; i < N; i++) {
			int index = a.getIndex(i);

			// 属性索引：0 普通图片，1 选中图片，2 边距
			if (index == 0) {
				normalDrawable = a.getResourceId(index, 0);
			} else if (index == 1) {
				selectedDrawable = a.getResourceId(index, 0);
			} else if (index == 2) {
				indicatorPadding = a.getDimensionPixelSize(index, 0);
			}
		}

		a.recycle();
	}

	/**
	 * 构建指示器
	 */
	private void rebuildIndicators() {
		// All children are dropped and made again, so anything set on the old children is lost;
		// the selected image goes to currentIndex, which setIndicatorCount resets to 0 first.
		removeAllViews();

		for (int i = 0; i < indicatorCount; i++) {
			ImageView child = new ImageView(getContext());
			child.setPadding(indicatorPadding, 0, indicatorPadding, 0);
			child.setImageResource(i == currentIndex ? selectedDrawable : normalDrawable);
			addView(child);
		}
	}

	private void refreshIndicators() {
		// Assumes exactly indicatorCount children exist, as rebuildIndicators creates them.
		for (int i = 0; i < indicatorCount; i++) {
			ImageView child = (ImageView) getChildAt(i);
			child.setPadding(indicatorPadding, 0, indicatorPadding, 0);
			child.setImageResource(i == currentIndex ? selectedDrawable : normalDrawable);
		}
	}

	/**
	 * 设置当前指示器索引
	 */
	public void setCurrentIndex(int currentIndex) {
		// Bounds come from the real child count, so indices are ignored until setIndicatorCount
		// has built children; with 5 children, 5 or -1 do nothing.
		if (currentIndex < 0 || currentIndex >= getChildCount()) {
			return;
		}
		
		// The same index changes nothing; otherwise only the old and new children get new images.
		if (this.currentIndex == currentIndex) {
			return;
		}
		
		// Update
		((ImageView) getChildAt(this.currentIndex)).setImageResource(normalDrawable);
		((ImageView) getChildAt(currentIndex)).setImageResource(selectedDrawable);
		this.currentIndex = currentIndex;
	}

	/**
	 * 设置指示器数量
	 */
	public void setIndicatorCount(int indicatorCount) {
		// An unchanged count keeps the current selection; any new count, even 0, rebuilds and
		// selects index 0.
		if (this.indicatorCount != indicatorCount) {
			this.indicatorCount = indicatorCount;
			currentIndex = 0;
			rebuildIndicators();
		}
	}
	
	public void setIndicatorDrawable(int normalDrawable, int selectedDrawable) {
		if (this.normalDrawable != normalDrawable || this.selectedDrawable != selectedDrawable) {
			this.normalDrawable = normalDrawable;
			this.selectedDrawable = selectedDrawable;
			refreshIndicators();			
		}
	}

	public void setIndicatorPadding(int padding) {
		if (this.indicatorPadding != padding) {
			this.indicatorPadding = padding;
			refreshIndicators();
		}
	}

}
