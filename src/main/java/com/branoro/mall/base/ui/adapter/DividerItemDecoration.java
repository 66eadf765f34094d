/*
 * Draws a drawable divider after each visible child of a RecyclerView: below the child in vertical
 * mode, or to its right in horizontal mode. getItemOffsets reserves space equal to the drawable's
 * intrinsic height or width, and onDraw paints the drawable into that space, so both must follow
 * the same orientation. The orientation is checked whenever it is set, and the drawable is loaded
 * once from resources at construction.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int drawableId, int orientation){
        // setOrientation runs first, so an invalid value throws before the drawable is loaded.
        setOrientation(orientation);
        divider = context.getResources().getDrawable(drawableId);
    }

    // orientation: 0 = horizontal, 1 = vertical
    public void setOrientation(int orientation) {
        if(orientation != 1 && orientation != 0){
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(orientation == 1){
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if(orientation == 1){
            // Reserves extra space only at the bottom (vertical) or the right (horizontal) of each
            // item, which is where the draw methods place the divider.
            outRect.set(0,0,0,divider.getIntrinsicHeight());
        } else {
            outRect.set(0,0,divider.getIntrinsicWidth(),0);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent){
        // Vertical dividers span the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin. For example, a child ending
            // at 200 with a margin of 8 and a 2px drawable gets bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent){
        // Mirrors drawVertical: the divider spans the full height inside the padding and starts
        // past the child's right edge and right margin.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

}
