/*
 * Dialog showing one message with a single acknowledge button: setMessage fills the text and the
 * button forwards the tap to the OnKnowListener. The listener must be set through setListener
 * before the button is pressed. The button does not dismiss the dialog here; the listener decides
 * what follows.
 */
package com.branoro.mall.aftersale.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;

public class AfterSaleErrorDialog extends Dialog {

    private TextView messageView;

    private OnKnowListener listener;

    public AfterSaleErrorDialog(Context context) {
        super(context, R.style.AppDialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.view_after_sale_error_dialog);
        messageView = (TextView) findViewById(R.id.viewMessage);
        findViewById(R.id.viewKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onKnow();
            }
        });
    }

    public void setListener(OnKnowListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public interface OnKnowListener {
        void onKnow();
    }
}
