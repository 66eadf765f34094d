/*
 * A gallery pager nested inside the activity's NoScrollViewPager. While it is being touched it
 * locks the outer pager, so horizontal swipes move the gallery. It releases the lock on finger-up,
 * on focus change, or when a drag goes mostly downward. The outer pager comes from
 * ProductDetailsActivity, either in the constructor or on first touch.
 */
package com.branoro.mall.product.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.branoro.mall.base.ui.view.NoScrollViewPager;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;

@SuppressLint("HandlerLeak")
public class ProductDetailMaybeLikeGallery extends ViewPager {

    private float lastX = 0;
    private float lastY = 0;// 触点坐标记录
    private float downX; // 手指按下那一刻的X或Y坐标
    private float downY;
    private NoScrollViewPager pager;

    public ProductDetailMaybeLikeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof ProductDetailsActivity) {
            pager = ((ProductDetailsActivity) context).getPager();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (pager != null) {
            pager.setNoScroll(false);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception runs before onTouchEvent, so the outer pager is locked from the gesture's
        // first event.
        if (pager == null) {
            pager = ((ProductDetailsActivity) getContext()).getPager();
        }
        pager.setNoScroll(true);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (pager == null) {
            pager = ((ProductDetailsActivity) getContext()).getPager();
        }
        pager.setNoScroll(true);


        // Only a downward move after a recorded point counts. For example, 10 px across and 40 px
        // down give a ratio of 0.25, below 0.35, so the outer pager may scroll again.
        if (lastX > 0 && lastY > 0) {
            float endY = event.getY() - lastY;
            if (0 < endY) {
                if (Math.abs((event.getX() - lastX) / (event.getY() - lastY)) < 0.35) {
                    pager.setNoScroll(false);
                }
            }
        }
        lastX = event.getX();
        lastY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 做一个DOWN的标记
            downX = lastX; // 记录位置
            downY = lastY;
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pager.setNoScroll(false);
        }
        return super.onTouchEvent(event);
    }

}
