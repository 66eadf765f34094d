package com.branoro.mall;

/**
 * Attribute arrays of the app's custom views, as the views read them with obtainStyledAttributes.
 */
public final class AppRes {

    public static final class Styleable {
        // IndicatorView reads index 0 (normal image), 1 (selected image), 2 (padding).
        public static final int[] IndicatorView = R.styleable.IndicatorView;
    }
}
