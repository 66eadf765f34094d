/*
 * Shows products in a grid. Each cell has a title with promotion text, a formatted sale price, the
 * first picture and an optional tag label. Cells are recycled through a holder kept in the view's
 * tag, and getView rewrites every field on each call so a reused cell does not keep another
 * product's content. The list starts empty and is changed only by setProducts.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.Product;
import com.branoro.mall.base.ui.utils.NetworkUtils;
import com.branoro.mall.base.ui.view.FixedRatioImageView;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

    private List<Product> products = new ArrayList<>();

    public void setProducts(List<Product> products){
        // A null argument is ignored, and the previous list stays in place.
        if(products != null) {
            this.products = products;
        }
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids do not tell products apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ProductViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selections_gridview, null);
            holder = new ProductViewHolder();
            holder.imageView = (FixedRatioImageView) convertView.findViewById(R.id.item_imageview);
            // The ratio is set once when the cell is created, because it does not depend on the
            // product.
            holder.imageView.setRatio(1);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_textview);
            holder.priceView = (TextView) convertView.findViewById(R.id.priceText);
            holder.tagView = (TextView) convertView.findViewById(R.id.viewItemTag);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        Product item = products.get(position);

        NetworkUtils.setPromotionText(holder.nameView, item.title, item.presellTag);
        // The sale_price string serves as a format pattern, and the product's price text is
        // inserted into it.
        holder.priceView.setText(String.format(context.getString(R.string.sale_price), item.getPriceText()));

        // The first picture URL is used as the image source; with no pictures the placeholder is shown
        // and any earlier load into a recycled row is replaced.
        String imageUrl = item.picUrls != null && item.picUrls.size() > 0 ? item.picUrls.get(0) : null;
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.color.appImagePlaceholderColor)
                .into(holder.imageView);

        // setTextAndColor's result decides whether the tag label is shown.
        if(NetworkUtils.setTextAndColor(holder.tagView, item.singleTagValue, item.singleTagColor)) {
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ProductViewHolder {

        private FixedRatioImageView imageView;
        private TextView nameView;
        private TextView priceView, tagView;

    }

}
