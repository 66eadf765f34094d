/*
 * Loading spinner: a padded background with a centred ImageView that starts the R.anim.rotate
 * animation as soon as the view is built. startLoading restarts that animation and stopLoading
 * clears it.
 */
package com.branoro.mall.ui.view;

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

	/** 加载图片 */
	private ImageView loadingImage;

	/** 旋转 */
	private Animation rotateAnimation;

	public LoadingView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		setBackgroundResource(R.drawable.drawable_loading_background);
		Resources res = getResources();
		// One dimension sets both the padding and the image size: the image is twice the padding
		// in each direction, e.g. 20 px padding gives a 40 × 40 px image.
		int padding = res.getDimensionPixelSize(R.dimen.appLoadingViewPadding);
		setPadding(padding, padding, padding, padding);

		loadingImage = new ImageView(context);
		loadingImage.setImageResource(R.drawable.loading);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				padding * 2, padding * 2);
		params.gravity = Gravity.CENTER;
		addView(loadingImage, params);
		startLoading();
	}

	public void startLoading() {
		// The animation is loaded once and reused; the linear interpolator replaces any set by the
		// resource, so the image turns at an even speed.
		if (rotateAnimation == null) {
			rotateAnimation = AnimationUtils
					.loadAnimation(getContext(), R.anim.rotate);
			rotateAnimation.setInterpolator(new LinearInterpolator());
		}
		loadingImage.startAnimation(rotateAnimation);
	}

	public void stopLoading() {
		// clearAnimation stops the image but keeps the loaded Animation, so startLoading can
		// restart it without loading it again.
		loadingImage.clearAnimation();
	}

}
