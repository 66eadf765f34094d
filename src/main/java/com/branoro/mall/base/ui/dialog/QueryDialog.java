/*
 * Shows a centered two-button confirmation dialog with a main and a sub text. Its width comes from
 * a fixed dimension resource rather than from the screen size. The constructor sizes the window,
 * inflates the layout and attaches one click handler to both buttons. Each click consults the
 * matching QueryListener and dismisses unless that listener returns false. Several setters take
 * resource ids and resolve them through the dialog's context.
 */
package com.branoro.mall.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.branoro.mall.R;

public class QueryDialog
  extends Dialog
{
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      // Defaults to true, so a button without a listener just dismisses.
      boolean bool = true;
      switch (paramAnonymousView.getId())
      {
      case R.id.buttonNegative: 
        if (QueryDialog.this.negativeListener != null) {
          bool = QueryDialog.this.negativeListener.onButtonClick(QueryDialog.this);
        }
        break;
      case R.id.buttonPositive: 
        if (QueryDialog.this.positiveListener != null) {
          bool = QueryDialog.this.positiveListener.onButtonClick(QueryDialog.this);
        }
        break;
      default: 
        break;
      }
      // A listener returning false keeps the dialog open
      if (bool) {
        QueryDialog.this.dismiss();
      }
    }
  };
  private TextView mainText;
  private TextView negativeButton;
  private QueryDialog.QueryListener negativeListener;
  private QueryDialog.QueryListener positiveListener;
  private TextView positiveButton;
  private TextView subText;
  private TextView thirdText;
  
  public QueryDialog(Context paramContext)
  {
    super(paramContext, R.style.AppDialog);
    initWindow(paramContext);
    initViews(paramContext);
  }
  
  private void initViews(Context paramContext)
  {
    setContentView(R.layout.layout_query_dialog);
    this.mainText = ((TextView)findViewById(R.id.viewMainText));
    this.subText = ((TextView)findViewById(R.id.viewSubText));
    this.thirdText = ((TextView)findViewById(R.id.viewThirdText));
    this.negativeButton = ((TextView)findViewById(R.id.buttonNegative));
    this.negativeButton.setOnClickListener(this.clickListener);
    this.positiveButton = ((TextView)findViewById(R.id.buttonPositive));
    this.positiveButton.setOnClickListener(this.clickListener);
  }
  
  private void initWindow(Context paramContext)
  {
    Window localWindow = getWindow();
    localWindow.getDecorView().setPadding(0, 0, 0, 0);
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    // Fixed pixel width from R.dimen.appDialogWidth, independent of screen width. The height wraps
    // content (-2) and gravity 17 centers the dialog.
    localLayoutParams.width = paramContext.getResources().getDimensionPixelSize(R.dimen.appDialogWidth);
    localLayoutParams.height = -2;
    localLayoutParams.gravity = 17;
    localWindow.setAttributes(localLayoutParams);
  }
  
  public void setMainText(String paramString)
  {
    this.mainText.setText(paramString);
    setTextVisibility(this.mainText, paramString);
  }
  
  public void setMainTextRes(int paramInt)
  {
    // Resolves the resource to a String first, so the empty-text hiding in setMainText still
    // applies.
    setMainText(getContext().getString(paramInt));
  }
  
  public void setNegativeText(String paramString)
  {
    this.negativeButton.setText(paramString);
  }
  
  public void setNegativeTextRes(int paramInt)
  {
    // Resource-id variant of setNegativeText. Neither variant changes the button's visibility.
    this.negativeButton.setText(paramInt);
  }
  
  public void setOnNegativeListener(QueryDialog.QueryListener paramQueryListener)
  {
    this.negativeListener = paramQueryListener;
  }
  
  public void setOnPositiveListener(QueryDialog.QueryListener paramQueryListener)
  {
    this.positiveListener = paramQueryListener;
  }
  
  public void setPositiveTextRes(int paramInt)
  {
    // The positive label can only be set by resource id in this class.
    this.positiveButton.setText(paramInt);
  }
  
  protected void setTextVisibility(TextView paramTextView, String paramString)
  {
    // Null or empty text hides the view (GONE, 8); otherwise it is shown (VISIBLE, 0).
    paramTextView.setVisibility(TextUtils.isEmpty(paramString) ? 8 : 0);
  }
  
  public static abstract interface QueryListener
  {
    public abstract boolean onButtonClick(QueryDialog paramQueryDialog);
  }
}
