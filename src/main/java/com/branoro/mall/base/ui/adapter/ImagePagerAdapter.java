/*
 * Supplies ViewPager pages that each show one NamedItem's image, loaded by Glide with the item's
 * name as the source, and report image taps to an optional listener. setItems replaces the owned
 * list, and each page's root view serves as both the page object and its view.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.model.NamedItem;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(NamedItem item);
    }

    private final List<NamedItem> items;
    private OnItemClickListener listener;

    public ImagePagerAdapter() {
        items = new ArrayList<>();
    }

    /**
     * Returns the live list, so changes made through it affect the adapter directly.
     */
    public List<NamedItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<NamedItem> itemList) {
        items.clear();
        if (itemList != null && !itemList.isEmpty()) {
            items.addAll(itemList);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // replaced items are shown.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflate view
        Context context = container.getContext();
        View root = View.inflate(context, R.layout.layout_image_pager_item, null);

        // Binding data
        final NamedItem item = items.get(position);
        ImageView imageView = (ImageView) root.findViewById(R.id.viewImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setting it after pages exist still takes
                // effect.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

        Glide.with(context)
                .load(item.getName())
                .placeholder(R.drawable.image_picker_error)
                .error(R.drawable.image_picker_error)
                .into(imageView);

        // Add to collections
        container.addView(root);
        return root;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the same root view it adds.
        return view == object;
    }
}
