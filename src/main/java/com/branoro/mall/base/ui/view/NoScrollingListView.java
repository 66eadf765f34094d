/*
 * A ListView measured with an effectively unbounded AT_MOST height, so it grows to show every item
 * inside a scrolling parent.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 说明：用于嵌套进父ScrollView的ListView，将忽略自身的下拉滚动。
 */
@Deprecated
public class NoScrollingListView extends ListView {

  public NoScrollingListView(Context context) {
    super(context);
  }

  public NoScrollingListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollingListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * 重写onMeasure的方法，使它的父ScrollView能正确的测量。
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // MeasureSpec stores the mode in the top two bits, so the size is shifted right by two to fit.
    // AT_MOST with this limit lets the list take the full height of its items.
    int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, mExpandSpec);
  }
}
