package com.branoro.mall.ui.common;

import android.app.Dialog;

/**
 * Passes a null context to Dialog.
 */
public abstract class BaseDialog extends Dialog {
    protected BaseDialog() {
        super(null);
    }
}
