/*
 * Turns a raw touch stream into drag and fling callbacks for one pointer. onTouchEvent keeps the
 * last position in lastX/lastY and starts a VelocityTracker on down. It reports movement to the
 * listener only once it exceeds the touch slop, and on up it turns the tracked velocity into a
 * fling. getActiveX/getActiveY are the hooks subclasses override to read a different pointer.
 * setListener must be called before events arrive, since moves and ups call the listener without a
 * null check.
 */
package com.branoro.mall.base.ui.view.photo.gesture;

import android.content.Context;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements GestureDetector {
	protected OnGestureListener listener;
	float lastX, lastY;
	/**
	 * Minimum speed in pixels per second for a release to count as a fling; like touchSlop, it is
	 * read from ViewConfiguration and scaled for screen density.
	 */
	final float minFlingVelocity;

	private VelocityTracker velocityTracker;
	private boolean dragging;

	final float touchSlop;

	public BaseGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	float getActiveX(MotionEvent ev) {
		return ev.getX();
	}

	float getActiveY(MotionEvent ev) {
		return ev.getY();
	}

	@Override
	public boolean isInProgress() {
		return false;
	}

	@Override
	public void setListener(OnGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A fresh tracker is taken for each gesture and recycled on up or cancel, so it lives
			// for only one down-to-up sequence.
			velocityTracker = VelocityTracker.obtain();
			if (null != velocityTracker) {
				velocityTracker.addMovement(ev);
			} else {
				Log.i("CupcakeGestureDetector", "Velocity tracker is null");
			}

			lastX = getActiveX(ev);
			lastY = getActiveY(ev);
			dragging = false;
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			final float x = getActiveX(ev);
			final float y = getActiveY(ev);
			final float dx = x - lastX;
			final float dy = y - lastY;

			if (!dragging) {
				// Use Pythagoras to see if drag length is larger than
				// touch slop
				dragging = FloatMath.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
			}

			// lastX/lastY advance only while dragging, so before the slop is crossed dx and dy
			// measure the total distance from the down point. For example, with a slop of 8 and
			// moves of 5 then 10 px, the drag starts at the second move with dx 10.
			if (dragging) {
				listener.onDrag(dx, dy);

				lastX = x;
				lastY = y;

				if (null != velocityTracker) {
					velocityTracker.addMovement(ev);
				}
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (dragging) {
				if (null != velocityTracker) {
					lastX = getActiveX(ev);
					lastY = getActiveY(ev);

					// Compute velocity in pixels per second
					velocityTracker.addMovement(ev);
					velocityTracker.computeCurrentVelocity(1000);

					final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

					// If the velocity reaches the minimum fling velocity, call
					// listener
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
						// The velocities are negated before being passed on, and lastX/lastY now
						// hold the up position as the fling's start point.
						listener.onFling(lastX, lastY, -vX, -vY);
					}
				}
			}

			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		}

		// The event is always reported as consumed, whatever the action.
		return true;
	}
}
