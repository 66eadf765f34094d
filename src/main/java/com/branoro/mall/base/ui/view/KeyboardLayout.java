/*
 * Infers whether the soft keyboard is shown from this layout's height across layout passes. It
 * remembers the tallest height seen and treats a gap of more than a quarter of the screen-size
 * value as the keyboard opening, and a gap back under that value as it closing. The listener is
 * told -1 once on the first layout, then -3 or -2 only when the state flips, not on every layout.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.branoro.mall.util2.ScreenUtils;

/**
 * 键盘切换事件监听布局
 */
public class KeyboardLayout extends RelativeLayout {

    public interface OnKeyboardStateChangedListener {
        /**
         * 输入法状态事件监听器
         * <p/>
         * <ul>
         * <li>-1 初始化
         * <li>-2 输入法隐藏
         * <li>-3 输入法显示
         * </ul>
         *
         * @param state 输入法状态
         */
        abstract void onKeyboardStateChanged(int state);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnKeyboardStateChangedListener stateListener;

    private void notifyState(final int state) {
        if (stateListener != null) {
            // Posted so that the listener runs after the current layout pass instead of inside
            // onLayout. The null check is repeated because the listener may be cleared before the
            // post runs.
            post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onKeyboardStateChanged(state);
                    }
                }
            });
        }
    }

    private boolean initialized = false;

    private boolean keyboardShown = false;

    private int maxLayoutHeight;

    private int keyboardThreshold;

    @Override
    protected void onLayout(boolean changeData, int left, int top, int right, int bottom) {
        super.onLayout(changeData, left, top, right, bottom);
        final int layoutHeight = bottom - top;
        // First pass only: the start height becomes the maximum and -1 is reported. The gap is 0
        // on this pass, so the keyboard check below does not fire.
        if (!initialized) {
            initialized = true;
            maxLayoutHeight = layoutHeight;
            // The threshold is the second value from ScreenUtils.getScreenSize divided by 4 using
            // integer division.
            final int[] screen = ScreenUtils.getScreenSize(getContext());
            // 阈值取屏幕高度的四分之一
            keyboardThreshold = screen[1] / 4;
            notifyState(-1);
        } else {
            // Later passes only raise the maximum, so the baseline can move up but never down.
            maxLayoutHeight = layoutHeight > maxLayoutHeight ? layoutHeight : maxLayoutHeight;
        }
        if (initialized) {
            // Example with a threshold of 480: heights of 1800 then 1000 give a gap of 800 and
            // report -3, and a return to 1800 gives a gap of 0 and reports -2. A gap of exactly
            // 480 keeps the current state in both directions.
            if (!keyboardShown && Math.abs(maxLayoutHeight - layoutHeight) > keyboardThreshold) {
                keyboardShown = true;
                notifyState(-3);
            } else if (keyboardShown && Math.abs(maxLayoutHeight - layoutHeight) < keyboardThreshold) {
                keyboardShown = false;
                notifyState(-2);
            }
        }
    }

    public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
        this.stateListener = listener;
    }

}
