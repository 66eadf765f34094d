/*
 * Feeds a list view with one row per spec group, showing the group's name and the values whose
 * selected flag is set, joined by "/". setAttrList swaps in the backing list, and getView reads it
 * on each call, reusing recycled rows through a holder kept in the view's tag.
 */
package com.branoro.mall.product.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：属性适配器
 */
public class ProductAttrAdapter extends BaseAdapter {
    private List<ProductSpec.SpecGroup> attrList = new ArrayList<>();

    /**
     * A null argument is ignored and the previous list is kept. No change notification is sent, so
     * the owner has to refresh the view afterwards.
     */
    public void setAttrList(List<ProductSpec.SpecGroup> data) {
        if (data != null) {
            this.attrList = data;
        }
    }

    @Override
    public int getCount() {
        return attrList.size();
    }

    @Override
    public Object getItem(int position) {
        return attrList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttrViewHolder holder;
        Context ctx = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.layout_item_vec_attr, null);
            holder = new AttrViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.attrNameText);
            holder.valueText = (TextView) convertView.findViewById(R.id.attrValueText);
            convertView.setTag(holder);
        } else {
            holder = (AttrViewHolder) convertView.getTag();
        }
        ProductSpec.SpecGroup spec = attrList.get(position);
        holder.nameText.setText(spec.name);
        StringBuffer sb = new StringBuffer("");
        int count = 0;
        // Flags and values are matched by index, so values needs an entry for every set flag. A
        // slash goes before each value after the first: flags {true, false, true} over Red, Blue,
        // Green give "Red/Green". With no flag set the text is empty.
        for (int i = 0; i < spec.selectedFlags.length; i++) {
            if (spec.selectedFlags[i]) {
                count++;
                if (count > 1) {
                    sb.append("/");
                }
                sb.append(spec.values.get(i).value);
            }
        }
        holder.valueText.setText(sb.toString());
        return convertView;
    }

    private class AttrViewHolder {
        private TextView nameText;
        private TextView valueText;
    }

}
