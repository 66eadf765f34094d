/*
 * Image view that stores, on each draw, the largest bitmap width and height that the drawing
 * Canvas reports. Both values stay 0 until the first onDraw. The public setters let callers
 * overwrite them between draws.
 */
package com.branoro.mall.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 最大尺寸材质图像视图
 * MaxTextureImageView will obtain and store the maximum allowed bitmap height of the hardware.
 */
public class MaxTextureImageView extends ImageView {

    private static final String TAG = MaxTextureImageView.class.getSimpleName();  //类简单的名称

    private int maxTextureHeight;
    private int maxTextureWidth; //最大的图像

    public MaxTextureImageView(Context context) {
        super(context);
    }

    public MaxTextureImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    public MaxTextureImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MaxTextureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取最大可用的图像高度
     */
    public int getMaxTextureHeight() {
        // Returns the stored height minus 8, so before the first draw this is -8; the width getter
        // returns its value unchanged.
        return maxTextureHeight - 8;
    }

    public int getMaxTextureWidth() {
        return maxTextureWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Read after super.onDraw on every draw, so a later draw on a different canvas replaces
        // the stored limits.
        int maxTxtHeight = canvas.getMaximumBitmapHeight();
        setMaxTextureHeight(maxTxtHeight);

        int maxTxtWidth = canvas.getMaximumBitmapWidth();
        setMaxTextureWidth(maxTxtWidth);
    }

    /**
     * 设置最大可用的图像高度
     */
    public void setMaxTextureHeight(int maxTextureHeight) {
        this.maxTextureHeight = maxTextureHeight;
    }

    public void setMaxTextureWidth(int maxTextureWidth) {
        this.maxTextureWidth = maxTextureWidth;
    }
}
