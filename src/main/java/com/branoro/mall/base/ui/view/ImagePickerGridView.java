/*
 * Shows a three-column vertical staggered grid of local image files and tracks which of them the
 * user has picked. The adapter reads the images list for tile content and the selectedImages list
 * for each tile's check icon, so every change to either list is followed by notifyDataSetChanged
 * to redraw. Taps on a tile's picture or its check icon go through the holder, which applies the
 * limit from maxSelection and then calls updateSelection. updateSelection keeps selectedImages
 * free of duplicates and reports each change to the selection listener. When maxSelection is 1 or
 * less, picking a new image first empties the selection, so at most one image stays picked.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.model.NamedItem;
import com.branoro.mall.util2.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择网格
 *
 * 最大选择张数不大于1时，仅可选择一张图片，否则为多选。
 */
public class ImagePickerGridView extends RecyclerView {

    /**
     * 图片点击事件
     */
    public interface OnImageItemClickListener {
        /**
         * 点击事件
         *
         * @param image    图片
         * @param selected 是否选中
         */
        void onItemClick(NamedItem image, int index, boolean selected);
    }

    /**
     * 图片选中事件
     */
    public interface OnImageSelectionChangedListener {
        /**
         * 切换事件
         *
         * @param image    图片
         * @param selected 是否选中
         */
        boolean onSelectionChanged(NamedItem image, int position, boolean selected);
    }

    public ImagePickerGridView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public ImagePickerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ImagePickerGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    /**
     * 全部图片
     */
    private final List<NamedItem> images = new ArrayList<NamedItem>();

    /**
     * 已选图片
     */
    private final List<NamedItem> selectedImages = new ArrayList<NamedItem>();

    private OnImageItemClickListener itemClickListener;

    private OnImageSelectionChangedListener selectionListener;

    /**
     * 最大选择张数
     */
    private int maxSelection = 9;

    /**
     * This runs after the field initializers, including the one that creates the adapter, because
     * Java runs them right after the super constructor returns; so setAdapter here never receives
     * null.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(2);
        // 不包含任何属性配置
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        // 默认条目动画
        setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 更新指定图片的选择状态
     *
     * @param selected 是否选中
     */
    private void updateSelection(NamedItem image, boolean selected, int index, boolean needNotify) {
        // Adding only when absent keeps selectedImages as a list in pick order whose size is the
        // count checked against maxSelection. Removing an image that is not selected changes
        // nothing but still notifies the listener.
        if (selected) {
            // 防止重复选择
            if (!selectedImages.contains(image)) {
                selectedImages.add(image);
            }
        } else {
            selectedImages.remove(image);
        }
        // 通知选择状态变更
        if (selectionListener != null) {
            // The position passed on is the image's index in images, not its place in
            // selectedImages.
            selectionListener.onSelectionChanged(image, index, selected);
        }
        // A full redraw rebinds every visible holder, which also refreshes the position each
        // holder stores.
        if (needNotify) {
            // 通知列表更新
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 是否仅可一选
     */
    private boolean isSingleSelection() {
        // Any value of 1 or less counts, so a maximum of 0 or a negative maximum also gives
        // single-pick mode rather than blocking all picks.
        return maxSelection <= 1;
    }

    /**
     * 配置图片信息并全部选中
     *
     * @param imageList 图片列表
     */
    public void setImagesAndSelectAll(List<NamedItem> imageList) {
        // Each image is selected through setImageSelected, which does not check maxSelection and
        // triggers one full redraw per image. A list of 12 with a maximum of 9 therefore ends with
        // all 12 selected. A duplicate entry resolves to its first position and is selected only
        // once.
        setImages(imageList);
        for (int i = 0; i < imageList.size(); i++) {
            setImageSelected(imageList.get(i), true);
        }
    }

    public boolean isImageSelected(NamedItem image) {
        return selectedImages.contains(image);
    }

    /**
     * Returns the grid's own list, so changes a caller makes to it alter what the grid shows
     * without triggering a redraw.
     */
    public List<NamedItem> getImages() {
        return images;
    }

    public int getSelectedImageCount() {
        return selectedImages.size();
    }

    /**
     * Returns the live selection list in pick order; its indexes match the index passed to
     * onItemClick.
     */
    public List<NamedItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * 清空已选图片
     */
    public void clearSelection() {
        // The list is cleared before the redraw so that rebinding shows every check icon as
        // unchecked.
        selectedImages.clear();
        // 通知列表更新
        adapter.notifyDataSetChanged();

        // 通知选择状态变更
        if (selectionListener != null) {
            // For this bulk reset, listeners get a null image and position -1 and must allow for
            // both.
            selectionListener.onSelectionChanged(null, -1, false);
        }
    }

    /**
     * 设置指定图片的选择状态，图片不在列表中时忽略
     */
    public void setImageSelected(NamedItem image, boolean selected) {
        // indexOf matches by equals; an image that is not in images is ignored even if it is in
        // selectedImages.
        int position = images.indexOf(image);
        if (position >= 0) {
            updateSelection(image, selected, position, true);
        }
    }

    public void setImages(List<NamedItem> imageList) {
        // 重设图片
        images.clear();
        // A null or empty list leaves the grid empty. selectedImages is not touched, so earlier
        // picks survive a reset of the images.
        if (imageList != null && !imageList.isEmpty()) {
            images.addAll(imageList);
        }
        // 通知列表更新
        adapter.notifyDataSetChanged();
    }

    public void setMaxSelection(int count) {
        // The current selection is not checked here. If the maximum is lowered below the number
        // already picked (and stays at 2 or more), further picks do nothing, not even show the
        // toast, until enough images are unpicked.
        maxSelection = count;
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnImageSelectionChangedListener(OnImageSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is set on every bind and is the index into images that both click handlers use to
         * find this tile's image.
         */
        public int position;
        public ImageView imageView;
        public ImageView selectedView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            final Context context = ImagePickerGridView.this.getContext();

            imageView = (ImageView) itemView.findViewById(R.id.viewImage);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an item click listener set, tapping an already picked image reports its
                    // place in pick order, so the third image picked gives index 2. Otherwise the
                    // tap picks the image if the limit allows, or shows the limit toast when
                    // exactly maxSelection images are picked.
                    if (itemClickListener != null) {
                        NamedItem image = images.get(position);
                        if (isImageSelected(image)) {
                            int index = getSelectedImages().indexOf(image);
                            itemClickListener.onItemClick(image, index, true);
                        } else if (isSingleSelection()) {
                            // 仅允许选中一项
                            selectedImages.clear();
                            updateSelection(image, true, position, true);
                        } else if (getSelectedImageCount() < maxSelection) {
                            updateSelection(image, true, position, true);
                        } else if (getSelectedImageCount() == maxSelection) {
                            // The string resource is used as a format pattern with maxSelection as
                            // its only argument.
                            ToastUtils.showToast(context, String.format(context.getString(R.string.imageMaxSelectionTip), maxSelection));
                        }
                    }
                }
            });

            selectedView = (ImageView) itemView.findViewById(R.id.viewSelected);
            selectedView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check icon toggles the selection: a picked image is unpicked, and an
                    // unpicked one follows the same limit rules as the picture tap. This handler
                    // does not depend on an item click listener.
                    NamedItem image = images.get(position);
                    if (isImageSelected(image)) {
                        updateSelection(image, false, position, true);
                    } else if (isSingleSelection()) {
                        // 仅允许选中一项
                        selectedImages.clear();
                        updateSelection(image, true, position, true);
                    } else if (getSelectedImageCount() < maxSelection) {
                        updateSelection(image, true, position, true);
                    } else if (getSelectedImageCount() == maxSelection) {
                        // 已达最大可选数量
                        ToastUtils.showToast(context, String.format(context.getString(R.string.imageMaxSelectionTip), maxSelection));
                    }
                }
            });
        }

    }

    private class ImageAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int location) {
            bindHolder((ImageViewHolder) viewHolder, location);
        }

        @Override
        public int getItemCount() {
            return ImagePickerGridView.this.images.size();
        }

        public void bindHolder(ImageViewHolder holder, int position) {
            // The item's name is used as a local file path, and Glide shows the error drawable
            // when that file cannot be loaded.
            NamedItem image = images.get(position);
            // 加载图片
            Glide.with(getContext())
                    .load(new File(image.getName()))
                    .error(R.drawable.image_picker_error)
                    .crossFade()
                    .into(holder.imageView);
            // The check icon mirrors selectedImages at bind time, so it changes only after a
            // redraw.
            boolean selected = isImageSelected(image);
            holder.selectedView.setImageResource(selected ? R.drawable.image_picker_checked : R.drawable.image_picker_unchecked);
            // 修正位置
            holder.position = position;
        }

        public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(getContext(), R.layout.layout_image_picker_item, null);
            return new ImageViewHolder(itemView);
        }

    }

    /**
     * Created in a field initializer so that initView can attach it. ImageAdapter reads images and
     * selectedImages of the enclosing view directly.
     */
    private RecyclerView.Adapter<?> adapter = new ImageAdapter();

}
