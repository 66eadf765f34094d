/*
 * Image view whose height is forced to its measured width times a ratio.
 */
package com.branoro.mall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可指定宽高比的ImageView
 */
public class FixedRatioImageView extends ImageView {

    private float ratio;

    public FixedRatioImageView(Context context) {
        super(context);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // Width comes from the parent spec alone, with a minimum of 0; height is then EXACTLY
        // width × ratio, e.g. 300 px wide with ratio 0.5 gives 150 px. Ratio starts at 0, so
        // height is 0 until setRatio is called.
        setMeasuredDimension(getDefaultSize(0, wSpec), getDefaultSize(0, hSpec));
        int mw = getMeasuredWidth();
        int mh = (int) (mw * ratio);
        super.onMeasure(wSpec, MeasureSpec.makeMeasureSpec(mh, MeasureSpec.EXACTLY));
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        postInvalidate();
    }

}
