/*
 * List adapter base that copies callers' items into its own list and reports that list's size,
 * elements and positions to the view.
 */
package com.branoro.mall.base.ui.common;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final List<T> items = new ArrayList<T>();

    public void setItems(List<T> items) {
        // Passing the adapter's own list does nothing, since clearing it first would empty it;
        // null or empty input leaves the list cleared and still notifies.
        if (this.items != items) {
            this.items.clear();
            if ((items != null) && !items.isEmpty()) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when setItems reorders the contents.
        return position;
    }
}
