/*
 * An ImageView that records the canvas's largest supported bitmap height and width each time it
 * draws. The values are 0 until the first draw, and every draw overwrites them, including any
 * values set through the setters.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaxTextureImageView extends ImageView {

    private static final String TAG = MaxTextureImageView.class.getSimpleName();

    private int textureHeight;
    private int textureWidth;

    public MaxTextureImageView(Context context) {
        super(context);
    }

    public MaxTextureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxTextureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaxTextureImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Before the first draw this returns -8; with a canvas limit of 4096 it returns 4088.
     */
    public int getMaxTextureHeight() {
        // 比画布最大位图高度少8像素
        return textureHeight - 8;
    }

    public int getMaxTextureWidth() {
        return textureWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read after super.onDraw, from the canvas passed to this draw.
        setMaxTextureHeight(canvas.getMaximumBitmapHeight());
        setMaxTextureWidth(canvas.getMaximumBitmapWidth());
    }

    public void setMaxTextureHeight(int height) {
        textureHeight = height;
    }

    public void setMaxTextureWidth(int width) {
        textureWidth = width;
    }

}
