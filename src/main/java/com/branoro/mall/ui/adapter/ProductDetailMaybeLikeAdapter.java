/*
 * Builds a "maybe like" ViewPager in which each page shows up to two products side by side.
 * setRows pairs the product list into two-slot arrays, and instantiateItem inflates one page per
 * pair. For each filled slot it binds the image, name, price and tag, and stores the product under
 * tagData on the item view. A single MaybeLikeClickListener serves every item view, so that tag is
 * the only per-view link to its product.
 */
package com.branoro.mall.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.model.ProductItem;
import com.branoro.mall.ui.listener.MaybeLikeListener;
import com.branoro.mall.ui.utils.KeyboardUtil;
import com.branoro.mall.ui.view.FixedRatioImageView;
import com.branoro.mall.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailMaybeLikeAdapter extends PagerAdapter {
    /**
     * Side length, in pixels, of each square product image; set once in the constructor.
     */
    private int itemSize;
    MaybeLikeListener listener;
    private Context context;
    private View.OnClickListener itemClickListener;
    private final List rows;

    public ProductDetailMaybeLikeAdapter(Context context, int itemSize) {
        this.rows = new ArrayList();
        this.itemClickListener = new MaybeLikeClickListener(this);
        this.context = context;
        this.itemSize = itemSize;
    }

    private void bindTagView(TextView tagView, String textColor, String bgColor) {
        // bindTag's result decides visibility: true shows the tag (0 is VISIBLE), false hides it
        // with GONE (8) so it takes no space.
        if (KeyboardUtil.bindTag(tagView, textColor, bgColor)) {
            tagView.setVisibility(0);
        } else {
            tagView.setVisibility(8);
        }
    }

    private void bindProduct(ProductItem product, FixedRatioImageView imageView, TextView nameView, TextView priceView) {
        // With no images the view gets the placeholder color directly; otherwise only the first
        // image is loaded.
        if (product.images == null || product.images.isEmpty()) {
            imageView.setImageResource(R.color.appImagePlaceholderColor);
        } else {
            com.bumptech.glide.Glide.with(this.context).load((String) product.images.get(0)).placeholder(R.color.appImagePlaceholderColor).into(imageView);
        }
        // The price line that follows divides cents by 100, so a price of 1999 becomes 19.99
        // before formatPrice and the sale_price string format it.
        KeyboardUtil.bindName(nameView, product.name, product.nameLabel);
        // price is stored in cents
        priceView.setText(this.context.getString(R.string.sale_price, new Object[]{NumberUtils.formatPrice(((float) product.price) / 100.0f)}));
    }

    public void setListener(MaybeLikeListener listener) {
        this.listener = listener;
    }

    // groups the products into pages of two
    public void setRows(List productList) {
        this.rows.clear();
        if (productList != null && !productList.isEmpty()) {
            // Five products give i = 0, 2, 4 and three rows: [p0,p1], [p2,p3], [p4,null]. An odd
            // last product leaves the second slot null.
            for (int i = 0; i < productList.size(); i += 2) {
                ProductItem[] product = new ProductItem[2];
                product[0] = (ProductItem) productList.get(i);
                if (i + 1 < productList.size()) {
                    product[1] = (ProductItem) productList.get(i + 1);
                }
                // The first slot of every stored array is non-null, because i is always a valid
                // index.
                this.rows.add(product);
            }
        }
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getCount() {
        return this.rows.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_product_detail_maybe_like, null);
        View itemView1 = view.findViewById(R.id.viewItem1);
        FixedRatioImageView itemImageView1 = (FixedRatioImageView) view.findViewById(R.id.viewItemImage1);
        TextView itemNameView1 = (TextView) view.findViewById(R.id.viewItemName1);
        TextView itemPriceView1 = (TextView) view.findViewById(R.id.viewItemPrice1);
        TextView itemTagView1 = (TextView) view.findViewById(R.id.viewItemTag1);
        View itemView2 = view.findViewById(R.id.viewItem2);
        FixedRatioImageView itemImageView2 = (FixedRatioImageView) view.findViewById(R.id.viewItemImage2);
        TextView itemNameView2 = (TextView) view.findViewById(R.id.viewItemName2);
        TextView itemPriceView2 = (TextView) view.findViewById(R.id.viewItemPrice2);
        TextView itemTagView2 = (TextView) view.findViewById(R.id.viewItemTag2);
        // Both images are forced to an itemSize square, and setRatio(1.0f) below keeps that square
        // shape.
        itemImageView1.setLayoutParams(new LinearLayout.LayoutParams(this.itemSize, this.itemSize));
        itemImageView2.setLayoutParams(new LinearLayout.LayoutParams(this.itemSize, this.itemSize));
        itemView1.setOnClickListener(this.itemClickListener);
        itemView2.setOnClickListener(this.itemClickListener);
        itemImageView1.setRatio(1.0f);
        itemImageView2.setRatio(1.0f);
        ProductItem[] rowProducts = (ProductItem[]) this.rows.get(position);
        // An empty slot is hidden with INVISIBLE (4) rather than GONE, so it still takes up its
        // space in the layout.
        if (rowProducts != null) {
            if (rowProducts[0] != null) {
                itemView1.setVisibility(0);
                // The product goes on the clickable item view, which is the view the shared click
                // listener receives.
                itemView1.setTag(R.id.tagData, rowProducts[0]);
                bindProduct(rowProducts[0], itemImageView1, itemNameView1, itemPriceView1);
                bindTagView(itemTagView1, rowProducts[0].tagText, rowProducts[0].tagColor);
            } else {
                itemView1.setVisibility(4);
                itemImageView1.setTag(R.id.tagData, null);
            }
            if (rowProducts[1] != null) {
                itemView2.setVisibility(0);
                itemView2.setTag(R.id.tagData, rowProducts[1]);
                bindProduct(rowProducts[1], itemImageView2, itemNameView2, itemPriceView2);
                bindTagView(itemTagView2, rowProducts[1].tagText, rowProducts[1].tagColor);
            } else {
                itemView2.setVisibility(4);
                itemImageView2.setTag(R.id.tagData, null);
            }
        }
        // The page is attached here and returned as the key that isViewFromObject compares by
        // identity and destroyItem removes.
        container.addView(view);
        return view;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
