/*
 * Shows a list of ImageItem entries as ViewPager pages. Each page is an inflated layout whose
 * image Glide loads from the item's path, and a click on it goes to an ImageClickListener built
 * with this adapter and that item. setItems replaces the list contents in place and getCount
 * follows its size; the pager is not notified here, so the caller must call notifyDataSetChanged.
 */
package com.branoro.mall.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branoro.mall.R;
import com.branoro.mall.ui.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    AdapterListener listener;
    /**
     * The list object itself never changes, only its contents, and getItems hands out this same
     * live list.
     */
    private final List items = new ArrayList();

    public List getItems() {
        return this.items;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public void setItems(List data) {
        this.items.clear();
        // Null or empty input leaves the adapter with zero pages.
        if (data != null && !data.isEmpty()) {
            this.items.addAll(data);
        }
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getCount() {
        return this.items.size();
    }

    // POSITION_NONE: pages are rebuilt whenever the data set changes
    public int getItemPosition(Object object) {
        return -2;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view = View.inflate(context, R.layout.layout_image_pager_item, null);
        ImageItem imageItem = (ImageItem) this.items.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.viewImage);
        imageView.setOnClickListener(new ImageClickListener(this, imageItem));
        com.bumptech.glide.Glide.with(context).load(imageItem.getPath()).placeholder(R.drawable.image_picker_error).error(R.drawable.image_picker_error).into(imageView);
        container.addView(view);
        return view;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
