/*
 * Feeds a GridView of categories. setItems swaps in the list, and getView inflates a cell or
 * reuses one for each position, then shows the SimpleItem's name and loads its picUrl image with
 * Glide.
 */
package com.branoro.mall.product.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.SimpleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类GridView的Adapter
 *
 */

public class CategoryGridAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 before setItems is ever called.
     */
    private List<SimpleItem> items = new ArrayList<>();

    /**
     * Keeps the caller's list itself, not a copy. A null argument is ignored and the previous list
     * stays in place.
     */
    public void setItems(List<SimpleItem> items) {
        if (items != null) {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        CategoryViewHolder viewHolder;
        // A null convertView means no recycled cell is available. A new cell is then inflated and
        // its two views are cached in a holder stored as the tag. Otherwise the tagged holder is
        // reused, so findViewById does not run on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_gridview, null);
            viewHolder = new CategoryViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_imageview);
            viewHolder.label = (TextView) convertView.findViewById(R.id.item_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }
        SimpleItem item = items.get(position);
        viewHolder.label.setText(item.name);
        // The image is loaded from picUrl; every bind starts a new load into the recycled view.
        Glide.with(context).load(item.picUrl).into(viewHolder.image);
        return convertView;
    }

    private class CategoryViewHolder {
        private TextView label;
        private ImageView image;

    }
}
