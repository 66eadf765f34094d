/*
 * Shows a paged strip of recommended products, with an indicator that follows the selected page,
 * and hides the whole item when there is nothing to recommend. The gallery height and each item's
 * width are derived once, from the screen width and dimension resources, when the holder is built.
 * The adapter created there holds both the items and the MaybeLikeCallback, which setCallback
 * passes straight to it.
 */
package com.branoro.mall.product.ui.detail;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductSummary;
import com.branoro.mall.base.ui.view.IndicatorView;
import com.branoro.mall.product.ui.adapter.ProductDetailMaybeLikeAdapter;
import com.branoro.mall.product.ui.view.ProductDetailMaybeLikeGallery;
import com.branoro.mall.util2.ScreenUtils;

import java.util.List;

public class MaybeLikeViewHolder extends BaseDetailViewHolder {
    private Context context;

    private ProductDetailMaybeLikeGallery gallery;
    private IndicatorView indicator;
    private ProductDetailMaybeLikeAdapter adapter;

    public MaybeLikeViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }

    private void bindViews(View view) {
        gallery = (ProductDetailMaybeLikeGallery) view.findViewById(R.id.product_detail_maybe_like_gallery);
        indicator = (IndicatorView) view.findViewById(R.id.product_detail_maybe_like_indicator);

        int width = ScreenUtils.getScreenSize(context)[0];
        Resources resource = context.getResources();
        int itemPadding = resource.getDimensionPixelSize(R.dimen.product_detail_maybe_like_item_padding);
        int itemPaddingTop = resource.getDimensionPixelSize(R.dimen.product_detail_maybe_like_item_padding_top);
        int nameViewHeight = resource.getDimensionPixelSize(R.dimen.product_detail_maybe_like_item_name_height);
        int nameViewMarginTop = resource.getDimensionPixelSize(R.dimen.product_detail_maybe_like_item_name_margin_top);
        int priceViewMarginTop = resource.getDimensionPixelSize(R.dimen.product_detail_maybe_like_item_price_margin_top);

        // The height adds the item's top padding less its side padding, half the screen width, the
        // name height and both text margins, the text size dimension, and 10 extra pixels. It must
        // be computed before width is reassigned, because it uses the full screen width.
        int height = itemPaddingTop - itemPadding + width / 2 + nameViewHeight + nameViewMarginTop + priceViewMarginTop +
                resource.getDimensionPixelSize(R.dimen.product_detail_maybe_like_item_text_size) + 10;
        // Each item gets half the screen width less padding on both sides. For example, a 1080 px
        // screen with 10 px padding gives 540 - 20 = 520 px.
        width = width / 2 - (itemPadding * 2);
        gallery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        adapter = new ProductDetailMaybeLikeAdapter(context, width);

        gallery.setAdapter(adapter);
        gallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The event is passed to the gallery's onTouchEvent here. Because false is
                // returned, the view's normal touch handling runs afterwards as well.
                MaybeLikeViewHolder.this.gallery.onTouchEvent(event);
                return false;
            }
        });
        gallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public <T extends Callback2> void setCallback(T callback2) {
        // The callback is not kept in this holder; it is handed to the adapter, and the cast
        // throws if it is not a MaybeLikeCallback.
        adapter.setListener((MaybeLikeCallback) callback2);
    }

    public void showRecommendations(final List<ProductSummary> recommendations) {
        if (recommendations != null && !recommendations.isEmpty()) {
            itemView.setVisibility(View.VISIBLE);
            adapter.setItems(recommendations);
            // The indicator count is read from the adapter after the new items are set, so it
            // matches the count the adapter reports.
            adapter.notifyDataSetChanged();
            indicator.setIndicatorCount(adapter.getCount());
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    public interface MaybeLikeCallback extends Callback2 {
        void onItemClick(ProductSummary product);
    }
}
