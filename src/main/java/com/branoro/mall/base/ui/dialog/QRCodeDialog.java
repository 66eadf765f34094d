/*
 * A Dialog subclass with one protected constructor and no other members.
 */
package com.branoro.mall.base.ui.dialog;

import android.app.Dialog;

public class QRCodeDialog
  extends Dialog
{
  protected QRCodeDialog()
  {
    super(null);
  }
}
