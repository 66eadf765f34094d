/*
 * Adapts the plain Scroller to ScrollerCompat; computeScrollOffset advances the animation, and
 * getCurrX/getCurrY read its position.
 */
package com.branoro.mall.base.ui.view.photo.scroller;

import android.content.Context;
import android.widget.Scroller;

public class FroyoScroller extends ScrollerCompat {
	private final Scroller scroller;

	public FroyoScroller(Context context) {
		scroller = new Scroller(context);
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// overX and overY are dropped because Scroller.fling takes no overscroll range, so flings
		// stop exactly at the min/max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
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

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}
}
