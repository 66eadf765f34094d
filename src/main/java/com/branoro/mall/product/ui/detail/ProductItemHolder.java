/*
 * Fills one product row in a RecyclerView: image, title with an optional colored subtitle prefix,
 * sale price and struck-through original price, tag, stock or sales text, and a row of colored
 * labels. bind works out the width free for labels from the screen width on each call, and
 * addLabel spends that width, adding labels in order only while each still fits. Clicking the row
 * opens the product details screen for the bound product id.
 */
package com.branoro.mall.product.ui.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductList;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.ScreenUtils;

public class ProductItemHolder extends RecyclerView.ViewHolder {

    private Context context;
    private ImageView productImage;
    private TextView titleText;
    private TextView descText;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView commentNumText;
    private LinearLayout labelLayout;
    /**
     * Pixels left for labels in the current bind; reset at the start of each bind and reduced by
     * each label added.
     */
    private int remainingWidth;
    /**
     * labelPadding and labelMargin are in dp and go through dpToPx before use.
     */
    private int labelPadding = 3;
    private int labelMargin = 3;
    /**
     * Pixel width of a label's left plus right padding, set in bind from labelPadding.
     */
    private int labelSpacing;

    public ProductItemHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }

    /**
     * Holders are reused, so every bind resets remainingWidth to the screen width minus the page
     * padding and twice the item padding, and clears the previous product's labels.
     */
    public void bind(ProductList.Product product) {
        //标签区域可用的宽度
        remainingWidth = (int) (ScreenUtils.getScreenSize(context)[0]
                - (context.getResources().getDimension(R.dimen.app_page_horizontal_padding)
                + context.getResources().getDimension(R.dimen.search_product_padding_left)*2));
        labelSpacing = BitmapUtils.dpToPx(context, labelPadding * 2);

        setItemClick(itemView, product.id, product.hasCover());
        com.bumptech.glide.Glide.with(context)
                .load(product.brand)
                .placeholder(R.color.appImagePlaceholderColor)
                .into(productImage);
        if (TextUtils.isEmpty(product.subtitle)) {
            titleText.setText(product.name);
        } else {
            // The subtitle is prefixed to the name and only its characters are colored: subtitle
            // "New" and name "Shoe" give "NewShoe" with the span on indexes 0 to 3.
            String text = product.subtitle + product.name;
            SpannableString spanString = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.product_price_color));
            spanString.setSpan(colorSpan, 0, product.subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(spanString);
        }
        priceText.setText(String.format(context.getString(R.string.sale_price), product.getPriceYuan()));
        // The original price shows struck through only when showOriginalPrice is 1; otherwise its
        // text is cleared so a reused row shows none.
        if (product.showOriginalPrice == 1) {
            originalPriceText.setText(String.format(context.getString(R.string.sale_price), product.getOriginalPriceYuan()));
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            originalPriceText.setText("");
        }
        descText.setText(product.tag);
        // An inStock of 0 replaces the sales count with the no-stock text.
        if (product.inStock == 0) {
            commentNumText.setText(context.getString(R.string.address_no_stock));
        } else {
            commentNumText.setText(context.getString(R.string.comment_num, product.getSalesText()));
        }

        // One LayoutParams with the label height and a right margin is shared by every label in
        // this row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) context.getResources().getDimension(R.dimen.product_label_height));
        lp.rightMargin = BitmapUtils.dpToPx(context, labelMargin);
        // Labels from the previously bound product are removed before new ones are added.
        labelLayout.removeAllViews();
        if (product.details != null && product.details.length > 0) {
            labelLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < product.details.length; i++) {
                // Entry i of imageUrls is used as the color of label i, so imageUrls must be at
                // least as long as details.
                addLabel(product.details[i], lp, product.imageUrls[i]);
            }
        } else {
            labelLayout.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        productImage = (ImageView) view.findViewById(R.id.productImage);
        titleText = (TextView) view.findViewById(R.id.titleText);
        descText = (TextView) view.findViewById(R.id.goodsDescText);
        priceText = (TextView) view.findViewById(R.id.priceText);
        originalPriceText = (TextView) view.findViewById(R.id.originalPriceText);
        commentNumText = (TextView) view.findViewById(R.id.commentNumText);
        labelLayout = (LinearLayout) view.findViewById(R.id.productLabelLayout);
    }

    /**
     * @param productId 商品id
     */
    private void setItemClick(View view, final String productId, final boolean flag) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The show type comes from the hasCover flag captured when bind set this listener.
                ProductDetailsActivity.ShowType showType = ProductDetailsActivity.getShowType(flag, false);
                ProductDetailsActivity.start(context, productId, showType, false);
            }
        });
    }

    private TextView addLabel(String text, LinearLayout.LayoutParams lp, String color) {
        TextView labelView = new TextView(context);
        labelView.setText(text);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // would stop the whole bind.
        labelView.setBackgroundColor(Color.parseColor(color));
        int padding = BitmapUtils.dpToPx(context, labelPadding);
        labelView.setPadding(padding, 0, padding, 0);
        labelView.setTextSize(11);
        labelView.setSingleLine();
        labelView.setClickable(true);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextColor(context.getResources().getColor(R.color.appWhiteColor));
        labelView.setLayoutParams(lp);
        // Space a label needs: measured text width plus both paddings plus its right margin. For
        // example, 50 px of text with 12 px of padding and a 6 px margin needs 68 px; with 60 px
        // left it is skipped, but later, shorter labels are still tried.
        int labelViewRealWidth = (int) ScreenUtils.measureTextWidth(labelView, text)
                + labelSpacing + BitmapUtils.dpToPx(context, labelMargin);
        if (labelViewRealWidth <= remainingWidth) {
            labelLayout.addView(labelView);
            remainingWidth -= labelViewRealWidth;
        }
        // The view is returned whether or not it was added; bind ignores it.
        return labelView;
    }

}
