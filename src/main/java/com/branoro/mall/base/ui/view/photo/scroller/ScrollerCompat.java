/*
 * Abstract scroller with exactly the calls FlingRunnable makes: start a bounded fling, advance it,
 * read the x and y position, check for the end, and force-stop it.
 */
package com.branoro.mall.base.ui.view.photo.scroller;

import android.content.Context;
import android.os.Build;

/**
 * The fling scroller the photo viewer drives; getScroller picks the richest one the running
 * Android version supports.
 */
public abstract class ScrollerCompat {

    /**
     * Levels below Gingerbread get FroyoScroller. Levels below Ice Cream Sandwich get
     * GingerbreadScroller. All later levels get IcsScroller.
     */
    public static ScrollerCompat getScroller(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return new FroyoScroller(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new GingerbreadScroller(context);
        } else {
            return new IcsScroller(context);
        }
    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
