/*
 * Shows the chosen model line, an address and a delivery status text for a product, and forwards
 * taps on the model and send-to rows to a DeliveryCallback. bindSendTo runs bindMode first and
 * then decides whether the status text is shown. bindMode also fills the address text, through
 * setAddress, with the SKU key.
 */
package com.branoro.mall.product.ui.detail;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.product.model.ProductDetail;

public class DeliveryViewHolder extends BaseDetailViewHolder {

    private Context context;

    private RelativeLayout modeLayout;
    private RelativeLayout sendToLayout;

    private TextView modeText;
    private TextView addressText;
    private TextView sendToStateText;

    private DeliveryCallback callback;

    public DeliveryViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }

    private void bindViews(View view) {
        modeLayout = (RelativeLayout) view.findViewById(R.id.product_detail_choose_modle_molelayout);
        // These listeners call the callback directly, so setCallback must run before either row is
        // tapped.
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onChooseModel();
            }
        });
        sendToLayout = (RelativeLayout) view.findViewById(R.id.product_detail_mode_sendtolayout);
        sendToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSendTo();
            }
        });
        modeText = (TextView) view.findViewById(R.id.product_detail_mode_mode);
        addressText = (TextView) view.findViewById(R.id.product_detail_mode_address);
        sendToStateText = (TextView) view.findViewById(R.id.product_detail_mode_sendto_state);
    }

    /**
     * Builds the text as description / remark / quantity件, leaving out the remark part when it is
     * null or empty. For example, description Red, remark XL and quantity 2 give Red / XL / 2件;
     * with no remark the result is Red / 2件. A null product leaves both texts unchanged.
     */
    public void bindMode(final ProductDetail productDetail) {
        if (productDetail != null) {
            StringBuilder sb = new StringBuilder(productDetail.description);
            sb.append(" / ");
            if (productDetail.remark != null && !"".equals(productDetail.remark)) {
                sb.append(productDetail.remark).append(" / ");
            }
            sb.append(productDetail.getQuantity()).append("件");
            modeText.setText(sb.toString());
            // The address text shows the product's SKU key.
            setAddress(productDetail.getSkuKey());
        }
    }

    /**
     * Also runs for a null product. In that case the mode and address texts keep their old values,
     * but the status text is shown with sendTo.
     */
    public void bindSendTo(final ProductDetail productDetail, String sendTo) {
        bindMode(productDetail);
        // sale type 3 shows no delivery text
        if (productDetail != null && productDetail.activeInfo != null && productDetail.activeInfo.activeType == 3) {
            sendToStateText.setVisibility(View.GONE);
        } else {
            sendToStateText.setVisibility(View.VISIBLE);
            sendToStateText.setText(sendTo);
        }
    }

    @Override
    public <T extends Callback2> void setCallback(T callback2) {
        this.callback = (DeliveryCallback) callback2;
    }

    public void setAddress(String address) {
        addressText.setText(address);
    }

    public interface DeliveryCallback extends Callback2 {
        void onChooseModel();

        void onSendTo();
    }
}
