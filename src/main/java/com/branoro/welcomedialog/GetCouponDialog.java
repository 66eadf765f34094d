/*
 * Creates a dialog in the AppDialog style whose content is set inside the constructor, so its
 * views exist right after construction. Each of its two text buttons gets a listener that receives
 * the dialog itself.
 */
package com.branoro.welcomedialog;

import android.app.Dialog;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseActivity;

/**
 * Dialog shown after a coupon was received.
 */
public class GetCouponDialog extends Dialog {

    BaseActivity activity;

    public GetCouponDialog(BaseActivity activity) {
        super(activity, R.style.AppDialog);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_welcome_get_coupn_success);

        TextView okText = (TextView) findViewById(R.id.welcome_dialog_coupon_ok);
        TextView seeText = (TextView) findViewById(R.id.welcome_dialog_coupon_see_more);

        okText.setOnClickListener(new CouponOkClickListener(this));
        seeText.setOnClickListener(new CouponSeeMoreClickListener(this));
    }

}
