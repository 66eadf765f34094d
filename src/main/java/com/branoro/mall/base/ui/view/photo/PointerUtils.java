package com.branoro.mall.base.ui.view.photo;

import android.view.MotionEvent;

/**
 * Reads the pointer index packed into a MotionEvent action, as used for ACTION_POINTER_UP.
 */
public class PointerUtils {

    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
