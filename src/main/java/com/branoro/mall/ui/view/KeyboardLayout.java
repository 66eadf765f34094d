/*
 * Detects the soft keyboard from height changes. The first layout records the view's height as the
 * baseline, and a threshold of a quarter of the second value from ScreenUtils.getScreenSize. Later
 * layouts compare the current height with the tallest height seen so far. Crossing the threshold
 * flips keyboardShown and posts a KeyboardStateRunnable that carries a state code for the
 * listener.
 */
package com.branoro.mall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branoro.mall.utils.ScreenUtils;

public class KeyboardLayout extends RelativeLayout {

	/** 键盘状态监听器 */
	KeyboardStateListener keyboardStateListener;

	/** 基本高度 */
	private int baseHeight;
	/** 键盘阀值 */
	private int keyboardThreshold;
	/** Is Ready */
	private boolean initialized = false;
	/** 键盘是否显示 */
	private boolean keyboardShown = false;

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void notifyKeyboardState(final int state) {
		if (keyboardStateListener != null) {
			Runnable r = new KeyboardStateRunnable(this, state);
			// Posted rather than called directly, so the listener runs outside the current layout
			// pass.
			post(r);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		final int h = b - t;

		// Reset Base
		if (!initialized) {
			initialized = true;
            baseHeight = h;
			int screenSize = ScreenUtils.getScreenSize(getContext())[1];
			keyboardThreshold = screenSize / 4;
			// 初始状态
			notifyKeyboardState(-1);
		} else {
			// The baseline only grows, so any taller layout becomes the new reference.
			baseHeight = h > baseHeight ? h : baseHeight;
		}

		if (!initialized) {
			return;
		}

		// Example: threshold 480 and baseline 1800; a height of 1000 differs by 800 and marks the
		// keyboard shown, and growing back to 1500 differs by 300 and marks it hidden; a
		// difference of exactly 480 changes neither state.
		if (!keyboardShown && Math.abs(baseHeight - h) > keyboardThreshold) {
			keyboardShown = true;
			// 键盘显示
            notifyKeyboardState(-3);
		} else if (keyboardShown && Math.abs(baseHeight - h) < keyboardThreshold) {
			keyboardShown = false;
			// 键盘隐藏
            notifyKeyboardState(-2);
		}
	}

	public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
		this.keyboardStateListener = listener;
	}

}
