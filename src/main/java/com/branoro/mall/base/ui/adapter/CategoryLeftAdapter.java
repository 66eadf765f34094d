/*
 * Backs a list of categories in which one row is drawn as selected. That row shows the hover icon,
 * a visible cursor and the main color, and every other row shows the plain icon in black text.
 * Callers set the list and the selected index as plain fields, and getView reads both on each
 * call, so a change shows only once the list redraws. getPositionById and getCategory translate
 * between category ids, positions and items for the caller.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.CategoryData;

import java.util.List;

public class CategoryLeftAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CategoryData> categories;
    /**
     * Defaults to 0, so the first row is drawn as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public CategoryLeftAdapter(Context context,List<CategoryData> categories){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.categories = categories;
    }

    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    public void setCategories(List<CategoryData> categories){
        this.categories = categories;
    }

    public CategoryData getCategory(int position){
        // A position at or past the end yields null rather than throwing; getItem passes this
        // result straight through.
        return position < categories.size() ?  categories.get(position) : null;
    }

    /**
     * Scans linearly for the first row whose id matches. If no row matches, the result is 0, the
     * same as a match on the first row, so the caller cannot tell a missing id from the first
     * category.
     */
    public int getPositionById(int categoryId){
        int position = 0;
        for(int i = 0; i < categories.size(); i++){
            if(categoryId == categories.get(i).id) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // Reports the category's own id, falling back to 0 past the end of the list.
        return position < categories.size() ? categories.get(position).id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        // A new row inflates the layout once and caches its three child views in a holder stored
        // as the view's tag. Recycled rows reuse that holder instead of looking the views up
        // again.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.view_category_left_item, null);
            holder = new CategoryViewHolder();
            holder.cursorView = (TextView) convertView.findViewById(R.id.category_left_item_cursor);
            holder.iconView = (ImageView) convertView.findViewById(R.id.category_left_item_icon);
            holder.textView = (TextView) convertView.findViewById(R.id.category_left_item_text);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        CategoryData item = getCategory(position);
        holder.textView.setText(item.name);
        String iconUrl = null;

        // Both branches set the icon, the cursor visibility and the text color, because a recycled
        // row may still carry the selected styling of another position.
        if(position == selectedPosition){
            iconUrl = item.picIconHover;
            holder.cursorView.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.appMainColor));
        } else {
            iconUrl = item.picIcon;
            holder.cursorView.setVisibility(View.INVISIBLE);
            holder.textView.setTextColor(context.getResources().getColor(android.R.color.black));
        }

        Glide.with(this.context).load(iconUrl).into(holder.iconView);

        return convertView;
    }

    private class CategoryViewHolder {
        public TextView cursorView;
        public ImageView iconView;
        public TextView textView;
    }

}
