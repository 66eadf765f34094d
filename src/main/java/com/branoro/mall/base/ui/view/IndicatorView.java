/*
 * Draws a horizontal row of image dots, one per item. The dot at currentIndex uses the selected
 * drawable and every other dot uses the normal one. Drawables and side padding come from XML
 * attributes or from setters. setIndicatorCount rebuilds the child views, while the other setters
 * restyle the existing dots in place, so each setter can be called in any order.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.mall.AppRes;

public class IndicatorView extends LinearLayout {
    
    /**
     * The number of dots starts at 0, so nothing is shown until setIndicatorCount receives a
     * positive value.
     */
    private int count;
    /**
     * 当前指定索引
     */
    private int currentIndex = 0;
    /**
     * 普通状态
     */
    private int normalResId;
    /**
     * 选中状态
     */
    private int selectedResId;

    private int padding;

    public IndicatorView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * 重建全部指引器
     */
    private void refreshIndicators() {
        // Old dots are removed first, so a change from 5 dots to 3 leaves exactly 3.
        removeAllViews();
        for (int i = 0; i < count; ++i) {
            ImageView iv = new ImageView(getContext());
            iv.setPadding(padding, 0, padding, 0);
            iv.setImageResource((i == currentIndex) ? selectedResId : normalResId);
            addView(iv);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Only attributes actually set in XML are visited. getIndex gives each attribute's
        // position in the styleable array, which the branches below match; unset drawables and
        // padding stay 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppRes.Styleable.IndicatorView);
        int attrCount = typedArray.getIndexCount();
        for (int i = 0; i < attrCount; ++i) {
            int attr = typedArray.getIndex(i);
            // 0：普通状态图，1：选中状态图，2：间距
            if (attr == 0) {
                normalResId = typedArray.getResourceId(attr, 0);
            } else if (attr == 1) {
                selectedResId = typedArray.getResourceId(attr, 0);
            } else if (attr == 2) {
                padding = typedArray.getDimensionPixelSize(attr, 0);
            }
        }
        // Returns the TypedArray to the system pool; it must not be read after this.
        typedArray.recycle();
    }

    private void updateIndicatorViews() {
        // Walks count children, so it relies on the dots built by the last refreshIndicators.
        for (int i = 0; i < count; ++i) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setPadding(padding, 0, padding, 0);
            iv.setImageResource((i == currentIndex) ? selectedResId : normalResId);
        }
    }

    /**
     * 设置当前指引位置索引
     * @param index 索引位置
     */
    public void setCurrentIndex(int index) {
        // Only the old dot and the new dot are redrawn, and out-of-range or unchanged indexes are
        // ignored. With 4 dots at index 0, setCurrentIndex(2) makes dot 0 normal and dot 2
        // selected, while setCurrentIndex(4) does nothing.
        if ((index >= 0) && (index < getChildCount())
                && (currentIndex != index)) {
            ImageView iv = (ImageView) getChildAt(currentIndex);
            iv.setImageResource(normalResId);
            iv = (ImageView) getChildAt(index);
            iv.setImageResource(selectedResId);
            currentIndex = index;
        }
    }

    /**
     * 设置指引器总数。每次重设都将重置索引
     * @param count 指定总数
     */
    public void setIndicatorCount(int count) {
        // Passing the same count keeps the current index; a new count always moves the selection
        // back to the first dot.
        if (this.count != count) {
            this.count = count;
            currentIndex = 0;
            refreshIndicators();
        }
    }

    public void setIndicatorDrawable(int normalResId, int selectedResId) {
        // A change to either drawable restyles every existing dot.
        if ((this.normalResId != normalResId)
                || (this.selectedResId != selectedResId)) {
            this.normalResId = normalResId;
            this.selectedResId = selectedResId;
            updateIndicatorViews();
        }
    }

    public void setIndicatorPadding(int padding) {
        if (this.padding != padding) {
            this.padding = padding;
            updateIndicatorViews();
        }
    }
    
}
