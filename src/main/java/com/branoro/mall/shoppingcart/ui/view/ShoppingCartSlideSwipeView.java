/*
 * Horizontal scroller for a cart row that reveals delete and optional collect actions and snaps
 * fully open or closed when the finger lifts. onMeasure finds the action views once, onLayout
 * derives maxScrollX from their widths, and settle compares the scroll position to half of that.
 * The listener hears onSwipeSettled on each down and move, and onSwipeStarted when the row snaps
 * open.
 */
package com.branoro.mall.shoppingcart.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.branoro.mall.R;

public class ShoppingCartSlideSwipeView extends HorizontalScrollView {
    /**
     * Scroll offset at which the actions are fully revealed: the delete width, plus the collect
     * width when a collect view exists.
     */
    private int maxScrollX;
    private boolean initialized;
    private boolean isOpen;
    private TextView deleteView;
    private TextView collectView;
    private OnSlideSwipeListener swipeListener;

    public interface OnSlideSwipeListener {
        void onSwipeSettled(ShoppingCartSlideSwipeView shoppingCartSlideSwipeView);

        void onSwipeStarted(View view);
    }

    public ShoppingCartSlideSwipeView(Context context) {
        this(context, null);
    }

    public ShoppingCartSlideSwipeView(Context context, AttributeSet attribute) {
        this(context, attribute, 0);
    }

    public ShoppingCartSlideSwipeView(Context context, AttributeSet attribute, int defStyle) {
        super(context, attribute, defStyle);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void settle() {
        int scrollX = getScrollX();
        // Half the action width is the threshold: with maxScrollX 200, a release at 100 opens the
        // row and one at 99 closes it.
        if (scrollX >= this.maxScrollX / 2) {
            smoothScrollTo(this.maxScrollX, 0);
            this.isOpen = true;
            if (this.swipeListener != null) {
                this.swipeListener.onSwipeStarted(this);
            }
            return;
        }
        smoothScrollTo(0, 0);
        this.isOpen = false;
    }

    public void close() {
        // Only scrolls when open, so closing an already closed row does nothing.
        if (this.isOpen) {
            smoothScrollTo(0, 0);
            this.isOpen = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // A bounds change resets the row to closed before the width is recomputed.
            scrollTo(0, 0);
            if (this.collectView != null) {
                this.maxScrollX = this.deleteView.getWidth() + this.collectView.getWidth();
            } else {
                this.maxScrollX = this.deleteView.getWidth();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!this.initialized) {
            // The layout must contain a viewDelete child, because onLayout reads its width whether
            // or not viewCollect exists.
            this.deleteView = (TextView) findViewById(R.id.viewDelete);
            this.collectView = (TextView) findViewById(R.id.viewCollect);
            this.initialized = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean shouldConsume = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (this.swipeListener != null) {
                    this.swipeListener.onSwipeSettled(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release and cancel are consumed here without reaching HorizontalScrollView, so
                // the snap from settle replaces the default fling.
                settle();
                return shouldConsume;
        }
        shouldConsume = super.onTouchEvent(event);
        return shouldConsume;
    }

    public void setOnSlideSwipeListener(OnSlideSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }
}
