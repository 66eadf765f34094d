/*
 * Receives drag deltas in pixels, a fling's start point and velocity in pixels per second, and a
 * pinch scale factor around a focus point.
 */
package com.branoro.mall.base.ui.view.photo.gesture;

public interface OnGestureListener {
	public void onDrag(float dx, float dy);

	public void onFling(float startX, float startY, float velocityX, float velocityY);

	public void onScale(float scaleFactor, float focusX, float focusY);
}
