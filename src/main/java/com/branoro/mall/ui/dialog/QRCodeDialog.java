/*
 * Declares a Dialog subclass whose only member is a protected constructor.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;

public class QRCodeDialog extends Dialog {
    protected QRCodeDialog() {
        super(null);
    }
}
