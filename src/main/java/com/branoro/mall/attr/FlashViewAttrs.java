package com.branoro.mall.attr;

import com.branoro.mall.R;

/**
 * Attribute array of BannerFlashView; index 0 is the display mode.
 */
public final class FlashViewAttrs {

    public static final int[] FlashView = R.styleable.FlashView;
}
