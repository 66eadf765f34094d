/*
 * Chooses the richest detector the running Android version supports and attaches the listener
 * before returning it.
 */
package com.branoro.mall.base.ui.view.photo.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {
	public static GestureDetector create(Context context,
			OnGestureListener listener) {
		int sdkVersion = Build.VERSION.SDK_INT;
		GestureDetector detector;

		// Below API 5 there is no multi-pointer MotionEvent access, and below API 8 there is no
		// ScaleGestureDetector; these levels match the subclasses' TargetApi values.
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			detector = new BaseGestureDetector(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			detector = new PointerTrackingGestureDetector(context);
		} else {
			detector = new ScaleAwareGestureDetector(context);
		}

		detector.setListener(listener);
		return detector;
	}
}
