/*
 * Renders each CategoryGroup as a row with its group name and a thumbnail. The thumbnail is loaded
 * by Glide from a local file whose path is the group's subtitle. Rows are recycled through a
 * holder stored under its own tag key, so the view's plain tag is left unused.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseListAdapter;
import com.branoro.mall.base.ui.model.CategoryGroup;

import java.io.File;

public class ImageFolderAdapter extends BaseListAdapter<CategoryGroup> {

    private class ImageFolderViewHolder {
        public ImageView imageView;
        public TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if(convertView == null){
            convertView = View.inflate(context, R.layout.layout_image_folder_item, null);
            ImageFolderViewHolder holder = new ImageFolderViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.viewImage);
            holder.nameView = (TextView) convertView.findViewById(R.id.viewName);
            // Stored under the R.id.tagView key and read back with that same key below.
            convertView.setTag(R.id.tagView, holder);
        }

        ImageFolderViewHolder holder = (ImageFolderViewHolder) convertView.getTag(R.id.tagView);
        CategoryGroup item = getItem(position);

        holder.nameView.setText(item.getGroupName());

        // With no path, Glide.clear cancels any load still pending on this recycled ImageView, so
        // that load cannot overwrite the fallback image set on the next line.
        if(TextUtils.isEmpty(item.getSubtitle())){
            Glide.clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.image_picker_error);
        } else {
            // dontAnimate and dontTransform show the file's image as decoded, and the fallback
            // drawable doubles as the placeholder while the file loads.
            Glide.with(context)
                    .load(new File(item.getSubtitle()))
                    .placeholder(R.drawable.image_picker_error)
                    .dontAnimate()
                    .dontTransform()
                    .into(holder.imageView);
        }

        return convertView;
    }

}
