/*
 * Shows an expandable parameter section. A title row toggles the detail area and its arrow, and
 * the detail area lists fixed fields of a ProductDetail plus one inflated row per spec. bind
 * stores the product and redraws everything through updateDetail, which applies the expansion
 * state passed by the caller. Every change of expansion, whether by tap or by bind, is reported to
 * the ParameterCallback, so setCallback has to run before the first bind or tap.
 */
package com.branoro.mall.product.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.product.model.ProductDetail;
import com.branoro.mall.product.model.ProductSpec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ParameterViewHolder extends BaseDetailViewHolder {

    private Context context;

    private ImageView arrowImage;
    private RelativeLayout titleLayout;
    private LinearLayout detailLayout;

    private TextView brandText;
    private TextView colorText;
    private TextView marketTimeText;
    private TextView modeText;
    private TextView voltageText;
    private TextView powerRatingText;
    private TextView productSizeText;
    private TextView productWeightText;
    private TextView pkgSizeText;
    private TextView pkgWeightText;
    private TextView pkgListText;

    private LinearLayout categoryContentLayout;
    private LinearLayout categoryListLayout;

    private ParameterCallback callback;
    private ProductDetail productDetail;

    public ParameterViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }

    private void bindViews(View view) {
        arrowImage = (ImageView) view.findViewById(R.id.product_detail_parameter_arrow);
        titleLayout = (RelativeLayout) view.findViewById(R.id.product_detail_parameter_title_layout);
        detailLayout = (LinearLayout) view.findViewById(R.id.product_detail_parameter_detail_layout);
        // The toggle reads the current visibility, so it flips whatever state the last bind or tap
        // left. The callback is told first, and then the views change.
        titleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detailLayout.getVisibility() == View.GONE) {
                    callback.onExpandChanged(true);
                    detailLayout.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.icon_arrow_up_details);
                } else {
                    callback.onExpandChanged(false);
                    detailLayout.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.icon_arrow_down_details);
                }
            }
        });

        brandText = (TextView) view.findViewById(R.id.product_detail_parameter_brand);
        colorText = (TextView) view.findViewById(R.id.product_detail_parameter_color);
        marketTimeText = (TextView) view.findViewById(R.id.product_detail_parameter_markettime);
        modeText = (TextView) view.findViewById(R.id.product_detail_parameter_mode);
        voltageText = (TextView) view.findViewById(R.id.product_detail_parameter_voltage);
        powerRatingText = (TextView) view.findViewById(R.id.product_detail_parameter_powerrating);
        productSizeText = (TextView) view.findViewById(R.id.product_detail_parameter_product_size);
        productWeightText = (TextView) view.findViewById(R.id.product_detail_parameter_product_weight);
        pkgSizeText = (TextView) view.findViewById(R.id.product_detail_parameter_pkg_size);
        pkgWeightText = (TextView) view.findViewById(R.id.product_detail_parameter_pkg_weight);
        pkgListText = (TextView) view.findViewById(R.id.product_detail_parameter_pkg_list);

        categoryContentLayout = (LinearLayout) view.findViewById(R.id.product_detail_parameter_category_content);
        categoryListLayout = (LinearLayout) view.findViewById(R.id.product_detail_parameter_category_list);
    }

    /**
     * Re-applies the expansion state and reports it through onExpandChanged on every bind, even
     * when the state has not changed.
     */
    private void updateDetail(boolean isExpanded) {
        if (isExpanded) {
            callback.onExpandChanged(true);
            detailLayout.setVisibility(View.VISIBLE);
            arrowImage.setImageResource(R.drawable.icon_arrow_up_details);
        } else {
            callback.onExpandChanged(false);
            detailLayout.setVisibility(View.GONE);
            arrowImage.setImageResource(R.drawable.icon_arrow_down_details);
        }

        // Each text is filled from the ProductDetail field used here, regardless of the view's id.
        // For example, the brand text shows tag and the voltage text shows shipType.
        brandText.setText(productDetail.tag);
        colorText.setText(productDetail.promotion);
        modeText.setText(productDetail.saleType);
        voltageText.setText(productDetail.shipType);
        powerRatingText.setText(productDetail.deliveryText);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // stock is read as seconds since the epoch, converted to milliseconds and formatted in the
        // device's default time zone. For example, stock 86400 gives 1970-01-02 in UTC.
        String marketTimeContent = simpleDateFormat.format(new Date(productDetail.stock * 1000L));
        marketTimeText.setText(marketTimeContent);

        // Three values are joined with x: startTime 10, endTime 20 and createdAt 30 give 10x20x30.
        String productSizeContent = productDetail.startTime + "x" + productDetail.endTime + "x" + productDetail.createdAt;
        productSizeText.setText(productSizeContent);

        String productWeightContent = String.valueOf(productDetail.publishTime);
        productWeightText.setText(productWeightContent);

        String pkgSizeContent = productDetail.sortOrder + "x" + productDetail.maxQuota + "x" + productDetail.minQuota;
        pkgSizeText.setText(pkgSizeContent);

        String pkgContent = String.valueOf(productDetail.stockCount);
        pkgWeightText.setText(pkgContent);

        String pkgListContent = productDetail.unit;
        pkgListText.setText(pkgListContent);

        LayoutInflater mInflater = LayoutInflater.from(context);
        List<ProductSpec> params = productDetail.specs;
        // The spec rows are cleared before the null check, so a product without specs also drops
        // rows left from an earlier bind.
        categoryListLayout.removeAllViews();
        if (params != null && params.size() > 0) {
            categoryContentLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < params.size(); i++) {
                ProductSpec param = params.get(i);

                // Each row is inflated with no parent, so the layout attributes on the row's root
                // are not applied, and addView gives it default params.
                View paramView = mInflater.inflate(R.layout.layout_item_product_detail_category_par, null);
                TextView itemOneText = (TextView) paramView.findViewById(R.id.product_detail_parameter_category_item_name);
                TextView itemTwoText = (TextView) paramView.findViewById(R.id.product_detail_parameter_category_item_value);
                itemOneText.setText(param.name);
                itemTwoText.setText(param.value);
                categoryListLayout.addView(paramView);
            }
        } else {
            categoryContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null product is stored but nothing is redrawn, so the views keep the previous product's
     * values and expansion state.
     */
    public void bind(final ProductDetail productDetail, boolean isExpanded) {
        this.productDetail = productDetail;
        if (this.productDetail != null) {
            updateDetail(isExpanded);
        }
    }

    @Override
    public <T extends Callback2> void setCallback(T callback2) {
        // The cast throws ClassCastException for any callback that is not a ParameterCallback.
        this.callback = (ParameterCallback) callback2;
    }


    public interface ParameterCallback extends Callback2 {
        void onExpandChanged(boolean expand);
    }
}
