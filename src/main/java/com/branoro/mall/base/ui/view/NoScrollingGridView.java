/*
 * A GridView measured with an effectively unbounded AT_MOST height, so it grows to show every row
 * inside a scrolling parent.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 说明：用于嵌套进父ScrollView的GridView，将忽略自身的下拉滚动。
 */
@Deprecated
public class NoScrollingGridView extends GridView {

  public NoScrollingGridView(Context context) {
    super(context);
  }

  public NoScrollingGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollingGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * 重写onMeasure的方法，使它的包裹对象的ScrollView能正确的测量。
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to fit.
    // AT_MOST with this huge limit lets the grid measure the full height of all its items.
    int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, mExpandSpec);
  }
}
