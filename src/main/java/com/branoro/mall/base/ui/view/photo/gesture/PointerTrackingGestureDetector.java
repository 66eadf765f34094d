/*
 * Extends the single-pointer drag and fling logic to multi-touch by following one active pointer
 * id across events. onTouchEvent updates that id on down, up, cancel and secondary-pointer up, and
 * converts it to an index for the current event. It then hands the event to the base class, whose
 * getActiveX/getActiveY read through that index.
 */
package com.branoro.mall.base.ui.view.photo.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.branoro.mall.base.ui.view.photo.PointerUtils;

@TargetApi(5)
public class PointerTrackingGestureDetector extends BaseGestureDetector {
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private int activePointerIndex = 0;

	public PointerTrackingGestureDetector(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev) {
		// If the stored index is invalid for this event (findPointerIndex gives -1 when the id is
		// absent), the call throws and the primary pointer's coordinate is used instead.
		try {
			return ev.getX(activePointerIndex);
		} catch (Exception e) {
			return ev.getX();
		}
	}

	@Override
	float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception e) {
			return ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			activePointerId = MotionEvent.INVALID_POINTER_ID;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex = PointerUtils.getPointerIndex(action);
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == activePointerId) {
				// This was our active pointer going up. Choose a new active
				// pointer and adjust accordingly.
				final int newActivePointerIndex = 0 == pointerIndex ? 1 : 0;
				activePointerId = ev.getPointerId(newActivePointerIndex);

				lastX = ev.getX(newActivePointerIndex);
				lastY = ev.getY(newActivePointerIndex);
			}
			break;
		}

		// This must run before the base call so that its coordinate reads use this pointer's index
		// in the current event; with no active pointer, id 0 is looked up.
		activePointerIndex = ev.findPointerIndex(MotionEvent.INVALID_POINTER_ID != activePointerId ? activePointerId : 0);
		return super.onTouchEvent(ev);
	}
}
