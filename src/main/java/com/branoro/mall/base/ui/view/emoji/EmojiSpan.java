/*
 * Draws one emoji image in place of the text it covers, at a fixed height of size pixels with a
 * width that keeps the image's aspect ratio. The drawable is loaded on first use and held only
 * through a WeakReference, so it is reloaded after being collected. getSize gives the layout the
 * image width and raises the line's ascent to the image height, and draw centres the image
 * vertically in the line.
 */
package com.branoro.mall.base.ui.view.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import java.lang.ref.WeakReference;

public class EmojiSpan extends ReplacementSpan {
    private Context context;
    private int resId;
    private int size;
    private WeakReference<Drawable> cachedDrawable;

    public EmojiSpan(Context context, int resId, int size) {
        super();
        this.context = context;
        this.resId = resId;
        this.size = size;
    }

    /**
     * A failed load stores a reference to null, so the next call tries loading again.
     */
    private Drawable getDrawable2() {
        Drawable d = null;
        if (cachedDrawable != null) {
            d = cachedDrawable.get();
        }
        if (d == null) {
            d = loadDrawable();
            cachedDrawable = new WeakReference<>(d);
        }

        return d;
    }

    private Drawable loadDrawable() {
        Drawable d = null;
        try {
            d = context.getResources().getDrawable(resId);
            if (d != null) {
                int targetHeight = size;
                // For an intrinsic size of 72 by 64 and a size of 50, the width is 50 * 72 / 64 =
                // 56.25, which the cast cuts to 56.
                int calculatedWidth = (int) ((float)targetHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight());
                d.setBounds(0, 0, calculatedWidth, targetHeight);
            }
        } catch (Exception e) {
            d = null;
        }
        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable2();

        if (d != null) {
            canvas.save();

            // Centres the image vertically in the line using the image height.
            int transY = ((bottom - top) - d.getBounds().height()) / 2 + top;
            // Bounds start at 0,0, so translating to x and transY places the image's top left
            // corner. With top 0, bottom 60 and height 50, transY is 5.
            canvas.translate(x, transY);

            d.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The returned width is rect.right, because the bounds begin at 0.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable2();
        Rect rect = d.getBounds();

        if (fm != null) {
            // The whole image sits above the baseline, so the line needs image-height ascent and
            // no descent. top and bottom mirror these values.
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return rect.right;
    }
}
