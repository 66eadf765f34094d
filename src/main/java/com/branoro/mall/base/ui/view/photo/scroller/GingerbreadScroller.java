/*
 * Adapts OverScroller to the ScrollerCompat interface, so flings can run past their bounds by
 * overX/overY and then spring back; every call forwards directly to it. computeScrollOffset
 * advances the animation and must be called each frame before reading getCurrX/getCurrY.
 */
package com.branoro.mall.base.ui.view.photo.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class GingerbreadScroller extends ScrollerCompat {
	protected final OverScroller scroller;
	private boolean pendingFinish = false;

	public GingerbreadScroller(Context context) {
		scroller = new OverScroller(context);
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	@Override
	public boolean computeScrollOffset() {
		// When pendingFinish is set, one extra step is taken and the flag is cleared before the
		// step whose result is returned.
		if (pendingFinish) {
			scroller.computeScrollOffset();
			pendingFinish = false;
		}
		return scroller.computeScrollOffset();
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}
}
