/*
 * A ViewPager whose touch methods catch any Exception thrown by the base ViewPager handling.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SecurityViewPager extends ViewPager {
	public SecurityViewPager(Context context) {
		super(context);
	}

	public SecurityViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		// On an exception the event is reported as not handled (false) instead of reaching the
		// caller.
		boolean handled = false;
		try {
			handled = super.onInterceptTouchEvent(motionEvent);
		} catch (Exception e) {
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handled = false;
		try {
			handled = super.onTouchEvent(motionEvent);
		} catch (Exception e) {
		}
		return handled;
	}
}
