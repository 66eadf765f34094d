/*
 * Makes a Gallery advance one item every 3 seconds and wrap around at both ends. A background
 * AutoScrollThread sleeps and then posts to ScrollHandler, which moves the selection on the main
 * thread by simulating arrow keys or jumping to the opposite end. Flings become single steps in
 * the fling's direction. While a finger is down the thread is stopped, and a new one starts on
 * release. Touch handling also sets the static HomePageFragment.pullBlocked flag, so swiping the
 * banner blocks pulling on the home page.
 */
package com.branoro.mall.base.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.branoro.mall.base.ui.fragment.HomePageFragment;

import java.util.Timer;

@SuppressLint("HandlerLeak")
public class BannerGallery extends Gallery {
	/**
	 * Previous touch coordinates; 0 means no earlier event has been recorded yet.
	 */
	float lastX = 0;
	float lastY = 0;
	private final Timer timer = new Timer();
	private AutoScrollThread autoScrollThread;
	private ScrollHandler scrollHandler;

	private final int scrollNextWhat = 1, scrollPrevWhat = 2;

	public BannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

		autoScrollThread = new AutoScrollThread();
		autoScrollThread.start();
		scrollHandler = new ScrollHandler();
	}

	class AutoScrollThread extends Thread {

		/**
		 * Written on the main thread and read by the worker loop, hence volatile.
		 */
		private volatile boolean running;

		public void stopRunning() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the sleep so a thread stopped mid-sleep posts nothing more.
				if (running) {
					scrollHandler.sendEmptyMessage(scrollNextWhat);
				}
			}
		}

		@Override
		public final void start() {
			running = true;
			super.start();
		}

	}

	private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
		float x1 = e1.getX();
		float x2 = e2.getX();
		// A move of more than 10 pixels to the right counts as right; for example, 100 to 150 goes
		// back one item, and any other fling goes forward.
		return x2 - x1 > 10;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (isFlingRight(e1, e2)) {
			scrollHandler.sendEmptyMessage(scrollPrevWhat);
		} else {
			scrollHandler.sendEmptyMessage(scrollNextWhat);
		}
		// Returning true without calling super replaces the Gallery's own momentum scroll with a
		// single step.
		return true;
	}

	class ScrollHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case scrollNextWhat:
				if (getCount() > 1) {
					// From the last item it jumps to 0, otherwise a synthetic right-arrow press
					// animates one item forward; the previous case mirrors this.
					if (getSelectedItemPosition() == getCount() - 1) {
						setSelection(0);
					} else {
						onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
				}
				break;

			case scrollPrevWhat:
				if (getCount() > 1) {
					if (getSelectedItemPosition() == 0) {
						setSelection(getCount() - 1);
					} else {
						onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts a fresh thread only if detaching, or a touch, cleared the old one.
		if (autoScrollThread == null) {
			autoScrollThread = new AutoScrollThread();
			autoScrollThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The auto-scroll thread ends when the gallery leaves the window, so a closed screen keeps none running
		if (autoScrollThread != null) {
			autoScrollThread.stopRunning();
			autoScrollThread = null;
		}
		timer.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch on the banner blocks pulling by default.
		HomePageFragment.pullBlocked = true;

		// A mostly vertical downward move releases the block again
		if (lastX > 0 && lastY > 0 && event.getY() - lastY > 0) {
			// For example, dx = 3 and dy = 10 give 0.3, which is under 0.35, so pulling is allowed
			// again.
			if (Math.abs((event.getX() - lastX) / (event.getY() - lastY)) < 0.35) {
				HomePageFragment.pullBlocked = false;
			}
		}
		lastX = event.getX();
		lastY = event.getY();
		// Release or cancel restarts auto-scroll with a new thread, because a finished Thread
		// cannot be started again; every other event stops it.
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			HomePageFragment.pullBlocked = false;
			autoScrollThread = new AutoScrollThread();
			autoScrollThread.start();
		} else {
			if (autoScrollThread != null) {
				autoScrollThread.stopRunning();
				autoScrollThread = null;
			}
		}
		return super.onTouchEvent(event);
	}

}
