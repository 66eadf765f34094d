/*
 * Draws one vertical dashed stroke in the divider color. Every constructor calls init, which
 * scales the stroke width and dash lengths by screen density. onDraw rebuilds a single path from
 * the top to the bottom edge at the horizontal center.
 */
package com.branoro.mall.shoppingcart.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.branoro.mall.R;

/**
 * Vertical dashed line drawn down the middle of the view; CartAdapter sets its height to join the
 * rows of one promotion.
 */
public class VerticalDashedLineView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public VerticalDashedLineView(Context context) {
        super(context);
        init(context);
    }

    public VerticalDashedLineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public VerticalDashedLineView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context);
    }

    private void init(Context context) {
        // Density turns dp into pixels; on a density-2 screen the stroke is 2px wide and the
        // dashes are 6px on and 4px off.
        float density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getResources().getColor(R.color.appDividerColor));
        paint.setStrokeWidth(density);
        // 3dp dashes with 2dp gaps
        paint.setPathEffect(new DashPathEffect(new float[]{3 * density, 2 * density}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        // The path field is reused across draws, so it is reset first or segments from earlier
        // draws would pile up.
        path.reset();
        path.moveTo(x, 0);
        path.lineTo(x, getHeight());
        canvas.drawPath(path, paint);
    }
}
