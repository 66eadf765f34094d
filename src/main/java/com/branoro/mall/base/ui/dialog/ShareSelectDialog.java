/*
 * Shows a full-width bottom sheet of share targets built from a ShareSelectView. Each target
 * button and the cancel button get their own click handler, and each handler first drops repeated
 * fast clicks via ClickUtils. Target handlers only forward to the ShareSelectListener with this
 * dialog and leave the dialog open, so the listener decides when to dismiss. Cancel dismisses the
 * dialog first and then calls onCancel. The listener field is read at click time, so it can be set
 * at any point after construction.
 */
package com.branoro.mall.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.ShareSelectView;
import com.branoro.mall.util2.ClickUtils;

public class ShareSelectDialog
  extends Dialog
{
  private View.OnClickListener cancelClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      // Ignore repeated clicks in quick succession
      if (ClickUtils.isDoubleClick()) {
        return;
      }
      // Dismisses before notifying, so onCancel runs with the dialog already closing.
      ShareSelectDialog.this.dismiss();
      if (ShareSelectDialog.this.listener != null) {
        ShareSelectDialog.this.listener.onCancel();
      }
    }
  };
  /**
   * Single receiver for all six callbacks. While it is null, clicks do nothing except cancel's
   * dismissal.
   */
  private ShareSelectDialog.ShareSelectListener listener;
  private View.OnClickListener qZoneClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      if (ClickUtils.isDoubleClick()) {
        return;
      }
      // No dismiss here: the dialog stays up until the listener closes it, and the same holds for
      // every share target.
      if (ShareSelectDialog.this.listener != null) {
        ShareSelectDialog.this.listener.onQZoneClick(ShareSelectDialog.this);
      }
    }
  };
  private View.OnClickListener qqClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      if (ClickUtils.isDoubleClick()) {
        return;
      }
      if (ShareSelectDialog.this.listener != null) {
        ShareSelectDialog.this.listener.onQQClick(ShareSelectDialog.this);
      }
    }
  };
  private View.OnClickListener sinaWeiboClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      if (ClickUtils.isDoubleClick()) {
        return;
      }
      if (ShareSelectDialog.this.listener != null) {
        ShareSelectDialog.this.listener.onSinaWeiboClick(ShareSelectDialog.this);
      }
    }
  };
  private View.OnClickListener weChatSessionClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      if (ClickUtils.isDoubleClick()) {
        return;
      }
      if (ShareSelectDialog.this.listener != null) {
        ShareSelectDialog.this.listener.onWeChatSessionClick(ShareSelectDialog.this);
      }
    }
  };
  private View.OnClickListener weChatTimelineClickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      if (ClickUtils.isDoubleClick()) {
        return;
      }
      if (ShareSelectDialog.this.listener != null) {
        ShareSelectDialog.this.listener.onWeChatTimelineClick(ShareSelectDialog.this);
      }
    }
  };
  
  public ShareSelectDialog(Context paramContext)
  {
    super(paramContext, R.style.AppDialog);
    initWindow(paramContext);
  }
  
  private void initWindow(Context paramContext)
  {
    Window localWindow = getWindow();
    localWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    // -1 (MATCH_PARENT) width, -2 (WRAP_CONTENT) height and gravity 80 (Gravity.BOTTOM) place the
    // dialog as a strip along the bottom edge.
    localLayoutParams.width = -1;
    localLayoutParams.height = -2;
    localLayoutParams.gravity = 80;
    localWindow.setAttributes(localLayoutParams);
    // The content view is built in code rather than inflated. All handlers are wired before it
    // becomes the content.
    ShareSelectView localShareSelectView = new ShareSelectView(paramContext);
    localShareSelectView.setOnWeChatSessionClick(this.weChatSessionClickListener);
    localShareSelectView.setOnWeChatTimelineClick(this.weChatTimelineClickListener);
    localShareSelectView.setOnSinaWeiboClick(this.sinaWeiboClickListener);
    localShareSelectView.setOnQQClick(this.qqClickListener);
    localShareSelectView.setOnQZoneClick(this.qZoneClickListener);
    localShareSelectView.setOnCancelClick(this.cancelClickListener);
    // These layout params match the window's: full width, with the height wrapping the view.
    setContentView(localShareSelectView, new ViewGroup.LayoutParams(-1, -2));
  }
  
  public void setShareSelectListener(ShareSelectDialog.ShareSelectListener paramShareSelectListener)
  {
    this.listener = paramShareSelectListener;
  }
  
  public static abstract interface ShareSelectListener
  {
    /**
     * Called without the dialog, unlike the share-target callbacks, because the dialog has already
     * been dismissed by then.
     */
    public abstract void onCancel();
    
    public abstract void onQQClick(ShareSelectDialog paramShareSelectDialog);
    
    public abstract void onQZoneClick(ShareSelectDialog paramShareSelectDialog);
    
    public abstract void onSinaWeiboClick(ShareSelectDialog paramShareSelectDialog);
    
    public abstract void onWeChatSessionClick(ShareSelectDialog paramShareSelectDialog);
    
    public abstract void onWeChatTimelineClick(ShareSelectDialog paramShareSelectDialog);
  }
}
