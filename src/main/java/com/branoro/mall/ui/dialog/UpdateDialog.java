/*
 * Shows an update prompt with a version line, an update tip, a cancel button and an update-now
 * button, with both buttons routed to one click handler built with this dialog. The window keeps
 * the sizing of the dialog style. Callers fill the texts with setVersionAndTip and may call
 * hideButtons to leave only the update-now action.
 */
package com.branoro.mall.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;

public class UpdateDialog extends Dialog {
    private TextView versionText;
    private TextView tipText;

    private TextView cancelButton;
    private View menuDivider;

    UpdateListener updateListener;

    private View.OnClickListener clickListener = new UpdateClickListener(this);

    public UpdateDialog(Context context) {
        super(context, R.style.AppDialog);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.view_update_dialog);

        this.versionText = (TextView) findViewById(R.id.viewVersion);
        this.tipText = (TextView) findViewById(R.id.viewUpdateTip);
        this.cancelButton = (TextView) findViewById(R.id.viewCancel);
        this.menuDivider = findViewById(R.id.viewMenuDivider);
        this.cancelButton.setOnClickListener(this.clickListener);
        findViewById(R.id.viewUpdateNow).setOnClickListener(this.clickListener);
    }

    /**
     * Hides the cancel button and its divider; the update-now button stays visible and clickable.
     */
    public void hideButtons() {
        this.cancelButton.setVisibility(View.GONE);
        this.menuDivider.setVisibility(View.GONE);
    }

    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Each text is set and shown only when non-empty; a null or empty value hides its view with
     * GONE and leaves the previous text in place.
     */
    public void setVersionAndTip(String version, String updateTip) {
        if (!TextUtils.isEmpty(version)) {
            this.versionText.setText(version);
            this.versionText.setVisibility(View.VISIBLE);
        } else {
            this.versionText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(updateTip)) {
            this.tipText.setText(updateTip);
            this.tipText.setVisibility(View.VISIBLE);
        } else {
            this.tipText.setVisibility(View.GONE);
        }
    }
}
