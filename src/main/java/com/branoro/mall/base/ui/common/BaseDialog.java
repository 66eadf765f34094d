package com.branoro.mall.base.ui.common;

import android.app.Dialog;

public abstract class BaseDialog extends Dialog {
    /**
     * Passes a null context to Dialog; subclasses have no other constructor to choose.
     */
    protected BaseDialog() {
        super(null);
    }
}
