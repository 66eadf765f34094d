/*
 * Shows a centered three-button dialog with a main and a sub text. The constructor sets the window
 * size, then inflates the layout and binds the negative, middle and positive buttons to one shared
 * click handler. A click looks up the listener for that button. With no listener, or one that
 * returns true, the dialog dismisses; a false return keeps it open. The main text accepts any
 * CharSequence, while the middle and positive labels take string resource ids.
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
import com.branoro.mall.util2.ScreenUtils;

public class Query3Dialog
  extends Dialog
{
  /**
   * One handler serves all three buttons and tells them apart by view id.
   */
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    public void onClick(View paramAnonymousView)
    {
      // Defaults to true, so buttons without a listener just close the dialog.
      boolean bool = true;
      switch (paramAnonymousView.getId())
      {
      case R.id.buttonNegative: 
        if (Query3Dialog.this.negativeListener != null) {
          bool = Query3Dialog.this.negativeListener.onButtonClick(Query3Dialog.this);
        }
        break;
      case R.id.buttonPositive: 
        if (Query3Dialog.this.positiveListener != null) {
          bool = Query3Dialog.this.positiveListener.onButtonClick(Query3Dialog.this);
        }
        break;
      case R.id.buttonMiddle: 
        if (Query3Dialog.this.middleListener != null) {
          bool = Query3Dialog.this.middleListener.onButtonClick(Query3Dialog.this);
        }
        break;
      default: 
        break;
      }
      // A listener returning false keeps the dialog open
      if (bool) {
        Query3Dialog.this.dismiss();
      }
    }
  };
  private TextView mainText;
  private Query3Dialog.Query3Listener middleListener;
  private TextView middleButton;
  private TextView subText;
  private TextView thirdText;
  private Query3Dialog.Query3Listener negativeListener;
  private TextView negativeButton;
  private Query3Dialog.Query3Listener positiveListener;
  private TextView positiveButton;
  
  public Query3Dialog(Context paramContext)
  {
    super(paramContext, R.style.AppDialog);
    initWindow(paramContext);
    initViews(paramContext);
  }
  
  private void initViews(Context paramContext)
  {
    setContentView(R.layout.layout_query3_dialog);
    this.mainText = ((TextView)findViewById(R.id.viewMainText));
    this.subText = ((TextView)findViewById(R.id.viewSubText));
    this.thirdText = ((TextView)findViewById(R.id.viewThirdText));
    this.negativeButton = ((TextView)findViewById(R.id.buttonNegative));
    this.negativeButton.setOnClickListener(this.clickListener);
    this.middleButton = ((TextView)findViewById(R.id.buttonMiddle));
    this.middleButton.setOnClickListener(this.clickListener);
    this.positiveButton = ((TextView)findViewById(R.id.buttonPositive));
    this.positiveButton.setOnClickListener(this.clickListener);
  }
  
  private void initWindow(Context paramContext)
  {
    // Width is the first element of ScreenUtils.getScreenSize minus twice the margin. For example,
    // 720 with a 30 px margin gives 660 px.
    int i = ScreenUtils.getScreenSize(paramContext)[0];
    Window localWindow = getWindow();
    localWindow.getDecorView().setPadding(0, 0, 0, 0);
    int j = paramContext.getResources().getDimensionPixelSize(R.dimen.appDialogMargin);
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    localLayoutParams.width = (i - j * 2);
    // -2 is WRAP_CONTENT and 17 is Gravity.CENTER: the height fits the content and the dialog is
    // centered.
    localLayoutParams.height = -2;
    localLayoutParams.gravity = 17;
    localWindow.setAttributes(localLayoutParams);
  }
  
  public void setMainText(CharSequence paramCharSequence)
  {
    this.mainText.setText(paramCharSequence);
    // Hides the view when the text is null or empty; see setTextVisibility.
    setTextVisibility(this.mainText, paramCharSequence);
  }
  
  public void setMiddleText(int paramInt)
  {
    // Takes a string resource id, not text, which TextView.setText(int) resolves from the
    // resources.
    this.middleButton.setText(paramInt);
  }
  
  public void setNegativeText(String paramString)
  {
    // The negative label is the only button label this class sets from a plain String.
    this.negativeButton.setText(paramString);
  }
  
  public void setOnMiddleListener(Query3Dialog.Query3Listener paramQuery3Listener)
  {
    this.middleListener = paramQuery3Listener;
  }
  
  public void setOnNegativeListener(Query3Dialog.Query3Listener paramQuery3Listener)
  {
    this.negativeListener = paramQuery3Listener;
  }
  
  public void setOnPositiveListener(Query3Dialog.Query3Listener paramQuery3Listener)
  {
    this.positiveListener = paramQuery3Listener;
  }
  
  public void setPositiveText(int paramInt)
  {
    this.positiveButton.setText(paramInt);
  }
  
  protected void setTextVisibility(TextView paramTextView, CharSequence paramCharSequence)
  {
    // GONE (8) for null or empty text, VISIBLE (0) otherwise, so hidden lines leave no gap.
    paramTextView.setVisibility(TextUtils.isEmpty(paramCharSequence) ? 8 : 0);
  }
  
  public static abstract interface Query3Listener
  {
    /**
     * Gets the clicked dialog; the boolean result decides dismissal in clickListener.
     */
    public abstract boolean onButtonClick(Query3Dialog paramQuery3Dialog);
  }
}
