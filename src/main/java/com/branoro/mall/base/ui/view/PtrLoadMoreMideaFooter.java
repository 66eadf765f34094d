/*
 * A load-more footer for the ptr library that holds an optional inflated layout and hides it while
 * a refresh runs. Only the constructor that takes a layout resource inflates anything, and the
 * reset, position and prepare callbacks do nothing.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrLoadMoreMideaFooter extends FrameLayout implements PtrUIHandler {

    private int layoutResId;
    private View contentView;

    /**
     * Only this constructor sets layoutResId. The XML constructors inflate no content view.
     */
    public PtrLoadMoreMideaFooter(Context context, int layoutResId) {
        super(context);
        // Must be set before initView, which reads it.
        this.layoutResId = layoutResId;
        initView(context, null, 0);
    }

    public PtrLoadMoreMideaFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs,0);
    }

    public PtrLoadMoreMideaFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs,defStyle);
    }



    private void initView(Context context, AttributeSet attrs, int defStyle) {
        if (layoutResId != 0) {
            // Inflated with a null parent, so the layout root's own layout_ attributes are dropped
            // and addView gives it this FrameLayout's default params.
            contentView = LayoutInflater.from(context).inflate(layoutResId,null);
            this.addView(contentView);
        }
    }


    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // contentView is null when nothing was inflated, and these calls then do nothing.
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Shown again once the refresh completes.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
