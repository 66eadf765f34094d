/*
 * Pages a list of product summaries through a ViewPager, two at a time. setItems groups the list
 * into pairs, getCount reports the number of pairs, and instantiateItem inflates one two-cell page
 * per pair. For each present item it binds the image, name, price and an optional tag line. Each
 * cell stores its ProductSummary as a view tag, and one shared click listener reads that tag to
 * report the tapped item to the MaybeLikeCallback.
 */
package com.branoro.mall.product.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductSummary;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.FixedRatioImageView;
import com.branoro.mall.product.ui.detail.MaybeLikeViewHolder;
import com.branoro.mall.util2.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部猜你喜欢ViewPager页面Adapter(横向2列显示)
 *
 */

public class ProductDetailMaybeLikeAdapter extends PagerAdapter {

    private MaybeLikeViewHolder.MaybeLikeCallback listener;

    private Context context;

    /**
     * Side length in pixels for each product image; the images are forced square.
     */
    private int itemWidth;

    /**
     * Each entry is one page. The second slot is null when the list length is odd.
     */
    private final List<ProductSummary[]> pairedItems = new ArrayList<>();


    public ProductDetailMaybeLikeAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    /**
     * 设置descTextView显示内容
     */
    private void setTextOrHide(TextView descTextView, String summary, String unit) {

        // The tag line is visible only when NetworkUtils.setTextAndColor returns true for the
        // summary and unit; otherwise it is removed from the layout.
        if (NetworkUtils.setTextAndColor(descTextView, summary, unit)) {
            descTextView.setVisibility(View.VISIBLE);

        } else {
            descTextView.setVisibility(View.GONE);
        }
    }


    /**
     * 绑定数据到item上
     *
     * @param item ProductSummary
     */
    private void bindItem(ProductSummary item, FixedRatioImageView imageView,
                          TextView nameTextView, TextView priceTextView) {

        // The first entry of tags is loaded as the image. With no tags, the placeholder colour is
        // shown instead.
        if (item.tags != null && !item.tags.isEmpty()) {
            //取第一个小图
            Glide.with(context).load(item.tags.get(0)).placeholder(R.color.appImagePlaceholderColor).into(imageView);
        } else {
            imageView.setImageResource(R.color.appImagePlaceholderColor);
        }

        NetworkUtils.setPromotionText(nameTextView, item.name, item.brand);
        // item.stock is read in hundredths and shown with two decimals; for example, 1999 becomes
        // 19.99.
        priceTextView.setText(context.getString(R.string.sale_price, NumberFormatUtils
                .formatTwoDecimals((float) item.stock / 100)));
    }

    public void setListener(MaybeLikeViewHolder.MaybeLikeCallback listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the pairs from scratch. Five items give three pages, the last holding only the
     * fifth item, and null or empty input leaves no pages.
     */
    public void setItems(List<ProductSummary> items) {
        pairedItems.clear();
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i += 2) {
                ProductSummary[] pair = new ProductSummary[2];
                pair[0] = items.get(i);
                if (i + 1 < items.size()) {
                    pair[1] = items.get(i + 1);
                }
                pairedItems.add(pair);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are removed outright, not kept for reuse; instantiateItem inflates a new one every
        // time.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pairedItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every page is inflated fresh, and its two cells are bound from the pair at this
        // position.
        View convertView = LayoutInflater.from(context).
                inflate(R.layout.item_product_detail_maybe_like, null);
        View viewItem1 = convertView.findViewById(R.id.viewItem1);
        FixedRatioImageView viewItemImage1 = (FixedRatioImageView) convertView.findViewById(R.id.viewItemImage1);
        TextView viewItemName1 = (TextView) convertView.findViewById(R.id.viewItemName1);
        TextView viewItemPrice1 = (TextView) convertView.findViewById(R.id.viewItemPrice1);
        TextView viewItemTag1 = (TextView) convertView.findViewById(R.id.viewItemTag1);

        View viewItem2 = convertView.findViewById(R.id.viewItem2);
        FixedRatioImageView viewItemImage2 = (FixedRatioImageView) convertView.findViewById(R.id.viewItemImage2);
        TextView viewItemName2 = (TextView) convertView.findViewById(R.id.viewItemName2);
        TextView viewItemPrice2 = (TextView) convertView.findViewById(R.id.viewItemPrice2);
        TextView viewItemTag2 = (TextView) convertView.findViewById(R.id.viewItemTag2);

        //设置图片固定宽高
        viewItemImage1.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        viewItemImage2.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));

        //点击条目监听
        viewItem1.setOnClickListener(clickListener);
        viewItem2.setOnClickListener(clickListener);

        // A 1.0 ratio keeps each image square, matching the itemWidth by itemWidth params set
        // above.
        viewItemImage1.setRatio(1.0f); // 图片宽高比
        viewItemImage2.setRatio(1.0f);

        final ProductSummary[] pair = pairedItems.get(position);
        if (pair != null) {
            ProductSummary item1 = pair[0];
            if (item1 != null) {
                viewItem1.setVisibility(View.VISIBLE);
                viewItem1.setTag(R.id.tagData, item1);
                bindItem(item1, viewItemImage1, viewItemName1, viewItemPrice1);

                setTextOrHide(viewItemTag1, item1.summary, item1.unit);
            } else {
                viewItem1.setVisibility(View.INVISIBLE);
                viewItemImage1.setTag(R.id.tagData, null);
            }
            ProductSummary item2 = pair[1];
            if (item2 != null) {
                viewItem2.setVisibility(View.VISIBLE);
                viewItem2.setTag(R.id.tagData, item2);
                bindItem(item2, viewItemImage2, viewItemName2, viewItemPrice2);

                setTextOrHide(viewItemTag2, item2.summary, item2.unit);
            } else {
                // INVISIBLE keeps the empty second cell's space in the page layout instead of
                // collapsing it.
                viewItem2.setVisibility(View.INVISIBLE);
                viewItemImage2.setTag(R.id.tagData, null);
            }
        }
        // The page is added to the container and returned as its own key, which isViewFromObject
        // compares by identity.
        container.addView(convertView);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    //item的点击监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The tag was set on the tapped cell in instantiateItem. A cell without a tag
                // reports no click.
                ProductSummary item = (ProductSummary) view.getTag(R.id.tagData);
                if (item != null) {
                    listener.onItemClick(item);
                }
            }
        }
    };

}
