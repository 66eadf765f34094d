/*
 * Shows an update prompt with optional version and tip texts and update-now and cancel buttons,
 * and reports choices to one UpdateListener. Neither button dismisses the dialog itself; closing
 * is left to the listener. onCancel is reached both from the cancel button and from the dialog's
 * own cancel event, such as the back key. hideMenu removes the cancel button and its divider for
 * prompts without that choice.
 */
package com.branoro.mall.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;

public class UpdateDialog
  extends Dialog
{
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      // Both button ids share this handler. With no listener set, clicks do nothing at all.
      switch (paramAnonymousView.getId())
      {
      case R.id.viewCancel: 
        if (UpdateDialog.this.listener != null) {
          UpdateDialog.this.listener.onCancel();
        }
        break;
      case R.id.viewUpdateNow: 
        if (UpdateDialog.this.listener != null) {
          UpdateDialog.this.listener.onUpdateNow();
        }
        break;
      default: 
        break;
      }
    }
  };
  private UpdateDialog.UpdateListener listener;
  private TextView tipText;
  private TextView updateNowButton;
  private TextView versionText;
  private TextView cancelButton;
  private View menuDivider;
  
  public UpdateDialog(Context paramContext)
  {
    super(paramContext, R.style.AppDialog);
    initViews();
  }
  
  private void initViews()
  {
    setContentView(R.layout.view_update_dialog);
    this.versionText = ((TextView)findViewById(R.id.viewVersion));
    this.tipText = ((TextView)findViewById(R.id.viewUpdateTip));
    this.updateNowButton = ((TextView)findViewById(R.id.viewUpdateNow));
    this.cancelButton = ((TextView)findViewById(R.id.viewCancel));
    this.menuDivider = findViewById(R.id.viewMenuDivider);
    this.cancelButton.setOnClickListener(this.clickListener);
    this.updateNowButton.setOnClickListener(this.clickListener);
    // Forwards dialog-level cancels to the same onCancel, so the listener also hears about cancels
    // that bypass the button.
    setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface paramAnonymousDialogInterface)
      {
        if (UpdateDialog.this.listener != null) {
          UpdateDialog.this.listener.onCancel();
        }
      }
    });
  }
  
  public void hideMenu()
  {
    this.cancelButton.setVisibility(8);
    // Both views are set to GONE (8), so the layout closes the gap the button leaves.
    this.menuDivider.setVisibility(8);
  }
  
  public void setOnUpdateListener(UpdateDialog.UpdateListener paramUpdateListener)
  {
    this.listener = paramUpdateListener;
  }
  
  public void setVersionAndTip(String paramString, CharSequence paramCharSequence)
  {
    // Null or empty values hide the matching view. Text is set only when non-empty, so a hidden
    // view keeps any earlier text.
    if (!TextUtils.isEmpty(paramString))
    {
      this.versionText.setText(paramString);
      this.versionText.setVisibility(0);
    }
    else
    {
      this.versionText.setVisibility(8);
    }
    // The tip takes a CharSequence, so styled text can be passed unchanged.
    if (!TextUtils.isEmpty(paramCharSequence))
    {
      this.tipText.setText(paramCharSequence);
      this.tipText.setVisibility(0);
    }
    else
    {
      this.tipText.setVisibility(8);
    }
  }
  
  public static abstract interface UpdateListener
  {
    public abstract void onCancel();
    
    public abstract void onUpdateNow();
  }
}
