/*
 * Feeds an adapter-backed view with banner images. setBanners copies the given items into a list
 * owned here, and getView inflates or reuses a row per position and loads its picture URL with
 * Glide.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.AffixItem;
import com.branoro.mall.base.ui.view.FixedRatioImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends BaseAdapter {

    private final List<AffixItem> banners;

    public BannerAdapter() {
        banners = new ArrayList<>();
    }

    /**
     * Replaces the contents, not the list object, so a null or empty argument leaves the adapter
     * empty. It does not notify observers.
     */
    public void setBanners(List<AffixItem> bannerItems) {
        banners.clear();
        if (bannerItems != null && !bannerItems.isEmpty()) {
            banners.addAll(bannerItems);
        }
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        // Inflate/Recycle view
        ViewHolder holder = null;
        // The holder is built once per inflated row and kept as its tag, so recycled rows skip
        // findViewById and keep the ratio set below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_banner_image, null);
            holder = new ViewHolder();
            holder.imageView = (FixedRatioImageView) convertView.findViewById(R.id.gallery_image);
            holder.imageView.setRatio(0.46875f);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding data
        AffixItem banner = banners.get(position);
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context)
                .load(banner.picUrl)
                .placeholder(R.color.appImagePlaceholderColor)
                .into(holder.imageView);

        return convertView;
    }

    private class ViewHolder {
        private FixedRatioImageView imageView;
    }
}
