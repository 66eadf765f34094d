/*
 * Confirmation dialog shown after a coupon is claimed: the OK button only closes it, and the
 * see-more button opens the coupon list page through UrlRouter and then closes it.
 */
package com.branoro.mall.welcomedialog;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.util2.UrlRouter;

public class GetCouponDialog extends Dialog {
    /**
     * Host activity, kept so the see-more click can route a link from it.
     */
    BaseActivity activity;

    public GetCouponDialog(BaseActivity activity) {
        super(activity, R.style.AppDialog);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        // The layout must supply both button ids, or findViewById returns null and the listener
        // calls below throw.
        setContentView(R.layout.dialog_welcome_get_coupn_success);
        TextView okButton = (TextView) findViewById(R.id.welcome_dialog_coupon_ok);
        TextView seeMoreButton = (TextView) findViewById(R.id.welcome_dialog_coupon_see_more);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UrlRouter.openLink((Object) activity, "https://w.shop.example/coupon/get_coupon_list?appview=1&nState=7&mtag=30053.3.3");
                dismiss();
            }
        });
    }
}
