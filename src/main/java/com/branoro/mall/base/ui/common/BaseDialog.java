package com.branoro.mall.base.ui.common;

import android.app.Dialog;
import android.content.Context;

public abstract class BaseDialog extends Dialog {
    /**
     * Passes the subclass's context on to Dialog, which resolves its theme from it.
     */
    protected BaseDialog(Context context) {
        super(context);
    }
}
