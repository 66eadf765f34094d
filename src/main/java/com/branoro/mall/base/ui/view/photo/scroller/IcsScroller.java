/*
 * The same OverScroller wrapper, but each computeScrollOffset takes exactly one step and never
 * consults the pending-finish flag.
 */
package com.branoro.mall.base.ui.view.photo.scroller;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(14)
public class IcsScroller extends GingerbreadScroller {
	public IcsScroller(Context context) {
		super(context);
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}
}
