/*
 * RecyclerView that tells a PullStateListener, during its intercept step, whether the current
 * gesture may drive a pull. A down press allows it, and a move allows it only while the drag is
 * mostly vertical.
 */
package com.branoro.mall.shoppingcart.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ShoppingCartRecyclerView extends RecyclerView {
    private float downX;
    private float downY;
    private PullStateListener pullListener;

    public interface PullStateListener {
        void onPullAllowed(boolean pullAllowed);
    }

    public ShoppingCartRecyclerView(Context context) {
        super(context);
    }

    public ShoppingCartRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShoppingCartRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setPtrContentCanBePulledDown(boolean canBePulledDown) {
        if (pullListener != null) {
            pullListener.onPullAllowed(canBePulledDown);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean consume = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                setPtrContentCanBePulledDown(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no vertical travel changes nothing and avoids dividing by zero.
                if (event.getY() - this.downY != 0.0f) {
                    // The ratio of horizontal to vertical travel decides: for dx 10 and dy 40 it
                    // is 0.25, below 0.35, so pull is allowed and the event is intercepted; for dx
                    // 20 and dy 40 it is 0.5, so pull is refused and RecyclerView decides.
                    if (Math.abs((event.getX() - this.downX) / (event.getY() - this.downY)) < 0.35d) {
                        setPtrContentCanBePulledDown(true);
                        return consume;
                    } else {
                        setPtrContentCanBePulledDown(false);
                        break;
                    }
                }
                break;
        }
        consume = super.onInterceptTouchEvent(event);
        return consume;
    }

    public void setPtrFrameLayoutListener(PullStateListener pullListener) {
        this.pullListener = pullListener;
    }
}
