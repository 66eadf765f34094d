/*
 * Confirm-or-cancel dialog with a message: setMessage sets the text, and both buttons share one
 * click listener that routes by view id to onConfirm or onCancel. The listener must be set before
 * either button is tapped, and neither button closes the dialog itself, leaving that to the
 * listener.
 */
package com.branoro.mall.aftersale.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;

public class CheckRefundAloneDialog extends Dialog {

    private TextView messageView;

    private OnRefundActionListener listener;

    public CheckRefundAloneDialog(Context context) {
        super(context, R.style.AppDialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.view_check_refund_alone_dialog);
        messageView = (TextView) findViewById(R.id.viewMessage);
        findViewById(R.id.viewConfirm).setOnClickListener(clickListener);
        findViewById(R.id.viewCancel).setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before the constructor body, so clickListener is already assigned
     * when initView attaches it to both buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.viewCancel:
                    listener.onCancel();
                    break;
                case R.id.viewConfirm:
                    listener.onConfirm();
                    break;
            }
        }
    };

    public void setListener(OnRefundActionListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public interface OnRefundActionListener {

        void onConfirm();

        void onCancel();
    }
}
