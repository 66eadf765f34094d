/*
 * A pull-to-refresh header that plays a frame animation in a padded ImageView. The image view is
 * added during construction, and the animation drawable is loaded on the first onUIRefreshPrepare.
 * The UI callbacks start it on prepare and begin and stop it on complete and reset.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branoro.mall.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrMideaHeader extends FrameLayout implements PtrUIHandler {

    private ImageView imageView;

    private AnimationDrawable frameAnimation;

    public PtrMideaHeader(Context context) {
        super(context);
        initImageView(context, null, 0);
    }

    public PtrMideaHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initImageView(context, attrs, 0);
    }

    public PtrMideaHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initImageView(context, attrs, defStyle);
    }


    private void initDrawable() {
        // The drawable is loaded lazily the first time onUIRefreshPrepare runs. Before that, play
        // and stop do nothing.
        if (frameAnimation == null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.ptr_midea_header);
            // The ptr_midea_header drawable must be an animation list, or this cast throws.
            frameAnimation = (AnimationDrawable) imageView.getDrawable();
        }
    }

    private void initImageView(Context context, AttributeSet attrs, int defStyle) {
        imageView = new ImageView(context);
        this.addView(imageView);
        // Padding is 10 raw pixels on each side and isn't scaled for screen density.
        this.setPadding(10,10,10,10);

    }

    private void playFrames() {
        if (frameAnimation == null) {
            return;
        }
        frameAnimation.start();
    }

    private void stopFrames() {
        if (frameAnimation == null) {
            return;
        }
        // Stopping is skipped when the animation is already idle.
        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Reset and complete both stop the frames but keep the drawable, so the next prepare
        // reuses it.
        stopFrames();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        initDrawable();
        playFrames();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        //  继续播放
        playFrames();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        stopFrames();
    }

}
