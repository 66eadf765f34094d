/*
 * Shows a centered confirmation dialog with an optional icon, a main text, a sub text and two
 * buttons. The constructor sizes the window and then inflates the layout. It also wires both
 * buttons to one shared click handler, so the setters work on any instance right after
 * construction. Each button click asks its PushQueryListener, if one is set, whether to close. The
 * dialog dismisses unless that listener returns false.
 */
package com.branoro.mall.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.util2.ScreenUtils;

public class PushQueryDialog
  extends Dialog
{
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      // Starts true, so a button with no listener set simply dismisses the dialog.
      boolean bool = true;
      switch (paramAnonymousView.getId())
      {
      case R.id.buttonNegative: 
        if (PushQueryDialog.this.negativeListener != null) {
          bool = PushQueryDialog.this.negativeListener.onClickListener(PushQueryDialog.this);
        }
        break;
      case R.id.buttonPositive: 
        if (PushQueryDialog.this.positiveListener != null) {
          bool = PushQueryDialog.this.positiveListener.onClickListener(PushQueryDialog.this);
        }
        break;
      default: 
        break;
      }
      // A listener returning false keeps the dialog open
      if (bool) {
        PushQueryDialog.this.dismiss();
      }
    }
  };
  private ImageView icon;
  private TextView mainText;
  private TextView negativeButton;
  private PushQueryListener negativeListener;
  private PushQueryListener positiveListener;
  private TextView positiveButton;
  private TextView subText;
  
  public PushQueryDialog(Context paramContext)
  {
    super(paramContext, R.style.AppDialog);
    initWindow(paramContext);
    initViews();
  }
  
  private void initViews()
  {
    setContentView(R.layout.layout_push_query_dialog);
    this.icon = ((ImageView)findViewById(R.id.viewIcon));
    this.mainText = ((TextView)findViewById(R.id.viewMainText));
    this.subText = ((TextView)findViewById(R.id.viewSubText));
    this.negativeButton = ((TextView)findViewById(R.id.buttonNegative));
    this.negativeButton.setOnClickListener(this.clickListener);
    this.positiveButton = ((TextView)findViewById(R.id.buttonPositive));
    this.positiveButton.setOnClickListener(this.clickListener);
  }
  
  private void initWindow(Context paramContext)
  {
    // The width is the first element of ScreenUtils.getScreenSize minus the margin on each side.
    // For example, 1080 with a 48 px margin gives 1080 - 96 = 984 px.
    int i = ScreenUtils.getScreenSize(paramContext)[0];
    Window localWindow = getWindow();
    // Removes the decor view's padding so the width set below is not reduced by it.
    localWindow.getDecorView().setPadding(0, 0, 0, 0);
    int j = paramContext.getResources().getDimensionPixelSize(R.dimen.appDialogMargin);
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    localLayoutParams.width = (i - j * 2);
    // -2 is WRAP_CONTENT and 17 is Gravity.CENTER, so the height follows the content and the
    // dialog sits in the middle of the screen.
    localLayoutParams.height = -2;
    localLayoutParams.gravity = 17;
    localWindow.setAttributes(localLayoutParams);
  }
  
  public void setIconResource(int paramInt)
  {
    this.icon.setImageResource(paramInt);
    // 0 is View.VISIBLE, so setting a resource also makes the icon show.
    this.icon.setVisibility(0);
  }
  
  public void setMainText(String paramString)
  {
    this.mainText.setText(paramString);
    // A null or empty string hides the main text entirely instead of leaving a blank line.
    setTextVisibility(this.mainText, paramString);
  }
  
  public void setNegativeText(String paramString)
  {
    this.negativeButton.setText(paramString);
  }
  
  public void setOnNegativeListener(PushQueryListener paramPushQueryListener)
  {
    this.negativeListener = paramPushQueryListener;
  }
  
  public void setOnPositiveListener(PushQueryListener paramPushQueryListener)
  {
    this.positiveListener = paramPushQueryListener;
  }
  
  public void setPositiveText(String paramString)
  {
    this.positiveButton.setText(paramString);
  }
  
  public void setSubText(String paramString)
  {
    this.subText.setText(paramString);
    // Like the main text, the sub text is hidden when null or empty.
    setTextVisibility(this.subText, paramString);
  }
  
  protected void setTextVisibility(TextView paramTextView, String paramString)
  {
    // Null or empty text sets GONE (8), so the view takes no space; any other text sets VISIBLE
    // (0).
    paramTextView.setVisibility(TextUtils.isEmpty(paramString) ? 8 : 0);
  }
  
  public static abstract interface PushQueryListener
  {
    /**
     * Receives the dialog itself, so the callback can read or change it. Its boolean result
     * decides whether the click also dismisses it.
     */
    public abstract boolean onClickListener(PushQueryDialog paramPushQueryDialog);
  }
}
