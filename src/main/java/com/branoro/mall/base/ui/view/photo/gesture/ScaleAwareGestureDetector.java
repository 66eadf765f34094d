/*
 * Adds pinch zoom on top of pointer-tracked drag and fling. Every event goes first to a platform
 * ScaleGestureDetector, whose callbacks forward the scale factor and focus point to the shared
 * listener, and then to the inherited drag logic. isInProgress reports whether a pinch is under
 * way.
 */
package com.branoro.mall.base.ui.view.photo.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public class ScaleAwareGestureDetector extends PointerTrackingGestureDetector {
	protected final ScaleGestureDetector scaleDetector;

	public ScaleAwareGestureDetector(Context context) {
		super(context);

		ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();

				// Returning false for a NaN or infinite factor leaves the event unhandled, so the
				// platform detector keeps accumulating span instead of resetting to a bad value.
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
					return false;

				listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Do nothing
			}
		};
		scaleDetector = new ScaleGestureDetector(context, mScaleListener);
	}

	@Override
	public boolean isInProgress() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Its return value is ignored, and the drag pipeline still sees every event, including
		// those that are part of a pinch.
		scaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
