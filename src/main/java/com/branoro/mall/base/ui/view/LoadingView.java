/*
 * A padded box holding a centered spinning image; the rotation starts on construction and can be
 * stopped and restarted later.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branoro.mall.R;

public class LoadingView extends FrameLayout {

    private ImageView imageView;

    private Animation rotateAnimation;

    public LoadingView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }
    
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        setBackgroundResource(R.drawable.drawable_loading_background);
        final Resources res = getResources();
        // A single dimension sets both the inner padding and the image size.
        final int padding = res.getDimensionPixelSize(R.dimen.appLoadingViewPadding);
        setPadding(padding, padding, padding, padding);
        // 设置图片
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.loading);
        // The image is a square twice the padding, so a padding of 20 px gives a 40 by 40 px
        // image.
        LayoutParams layoutParams = new LayoutParams(padding * 2, padding * 2);
        layoutParams.gravity = Gravity.CENTER;
        addView(imageView, layoutParams);
        startRotation();
    }

    public void startRotation() {
        // The animation is loaded once and reused by later calls, and the linear interpolator
        // keeps the spin at a constant speed.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
        imageView.startAnimation(rotateAnimation);
    }

    public void stopRotation() {
        // Clears the animation from the image; startRotation restarts it from the cached
        // Animation.
        imageView.clearAnimation();
    }

}
