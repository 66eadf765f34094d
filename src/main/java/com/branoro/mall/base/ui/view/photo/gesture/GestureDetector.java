/*
 * Common contract for the detectors: feed them touch events, ask whether a multi-touch gesture is
 * running, and set the callback target.
 */
package com.branoro.mall.base.ui.view.photo.gesture;

import android.view.MotionEvent;

public interface GestureDetector {
	public boolean onTouchEvent(MotionEvent ev);

	public boolean isInProgress();

	public void setListener(OnGestureListener listener);
}
