/*
 * Modal message dialog with confirm, cancel and close controls, all routed through one click
 * listener to a ShoppingCartDialogListener that receives the dialog itself. None of these handlers
 * dismisses the dialog, so the listener decides when it closes. It is not cancelable, so back does
 * not close it; callers set the message, button labels and close button visibility.
 */
package com.branoro.mall.shoppingcart.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;

public class ShoppingCartDialog extends Dialog {
    private ShoppingCartDialogListener listener;
    private TextView messageText;
    private TextView confirmButton;
    private TextView cancelButton;
    private ImageView closeButton;
    private View divider;
    /**
     * setListener must be called before any button is tapped, since each case calls listener
     * without a null check; clicks from other views are ignored.
     */
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonClose:
                    listener.onClose(ShoppingCartDialog.this);
                    return;
                case R.id.buttonConfirm:
                    listener.onConfirm(ShoppingCartDialog.this);
                    return;
                case R.id.buttonCancel:
                    listener.onCancel(ShoppingCartDialog.this);
                    return;
                default:
                    return;
            }
        }
    };

    public interface ShoppingCartDialogListener {
        void onCancel(Dialog dialog);

        void onClose(Dialog dialog);

        void onConfirm(Dialog dialog);
    }

    public ShoppingCartDialog(Context context) {
        super(context, R.style.AppDialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.view_shopping_cart_dialog);
        setCancelable(false);
        this.messageText = (TextView) findViewById(R.id.messageText);
        this.confirmButton = (TextView) findViewById(R.id.buttonConfirm);
        this.cancelButton = (TextView) findViewById(R.id.buttonCancel);
        this.closeButton = (ImageView) findViewById(R.id.buttonClose);
        this.divider = findViewById(R.id.viewMenuDivider);
        this.confirmButton.setOnClickListener(this.clickListener);
        this.cancelButton.setOnClickListener(this.clickListener);
        this.closeButton.setOnClickListener(this.clickListener);
    }

    /**
     * Switches to single-button mode: the confirm label is set, and the cancel button and its
     * divider are hidden with GONE (8).
     */
    public void setConfirmText(int resId) {
        this.confirmButton.setText(resId);
        this.divider.setVisibility(8);
        this.cancelButton.setVisibility(8);
    }

    /**
     * Only changes labels; it does not show the cancel button or divider again after
     * setConfirmText.
     */
    public void setButtonTexts(int resId, int resId2) {
        this.confirmButton.setText(resId);
        this.cancelButton.setText(resId2);
    }

    public void setListener(ShoppingCartDialogListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.messageText.setText(message);
    }

    public void setCloseVisible(boolean visible) {
        if (visible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }
}
