/*
 * Image picker grid: a RecyclerView in a three-span staggered grid, backed by an
 * ImagePickerAdapter that is built with a reference to this view. The image and selection lists,
 * maxSelection, the click listener and updateImageSelection are package-private, so classes in the
 * same package can reach them. Public setters replace the image list or change selection.
 * Selection changes made through setImageSelected reach updateImageSelection, which edits
 * selectedImages, tells the selection listener and can refresh the adapter.
 */
package com.branoro.mall.ui.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.branoro.mall.ui.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器，以网格展示出列表，可选择图片。
 */
public class ImagePickerGridView extends RecyclerView {

	/** 图片列表 */
	final List images = new ArrayList();
	/** 已选择的图片集合 */
	final List selectedImages = new ArrayList();
	/** 最多选择图片数量 */
	int maxSelection = 9;

	private RecyclerView.Adapter adapter;
	/** 图像点击监听器 */
	ImageItemClickListener itemClickListener;
	/** 图像选择监听器 */
	private SelectionChangedListener selectionChangedListener;

	public ImagePickerGridView(Context context) {
		super(context);
		// The adapter must exist before init, which hands it to setAdapter.
		adapter = new ImagePickerAdapter(this);
		init(context, null, 0);
	}

	public ImagePickerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new ImagePickerAdapter(this);
		init(context, attrs, 0);
	}

	public ImagePickerGridView(Context context, AttributeSet attrs, int defStyle) {		super(context, attrs, defStyle);
		adapter = new ImagePickerAdapter(this);
		init(context, attrs, defStyle);
	}

	/**
	 * 初始化Grid
	 * @param context  上下文
	 * @param defStyle    风格
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Three spans; the other two arguments are raw int constants for orientation and gap
		// handling.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, 1);
		layoutManager.setGapStrategy(2);
		setLayoutManager(layoutManager); //布局管理器
		setAdapter(adapter);//适配器
		setItemAnimator(new DefaultItemAnimator());//动画Item
	}

	/**
	 * 更新图片的选择
     */
	final void updateImageSelection(ImageItem item, boolean selection, int index, boolean update) {
		// Adding checks contains first, so an item is never listed twice; removing an item that is
		// not selected changes nothing, yet the listener is still called.
		if (selection) {
			if (!selectedImages.contains(item)) {
				selectedImages.add(item); //将image放入被点击的list中
			}
		} else {
			selectedImages.remove(item);
		}
		if (selectionChangedListener != null) {
			selectionChangedListener.onSelectionChanged(item, index, selection);
		}
		// Callers pass false when they handle redrawing themselves; setImageSelected always passes
		// true.
		if (update) {
			adapter.notifyDataSetChanged();
		}
	}

	final boolean isSingleSelection() {
		// Any limit of 1 or below, including 0 or negative values, counts as single selection.
		return maxSelection <= 1;
	}

	public void setImagesAndSelect(List images) {
		// The list is replaced first because setImageSelected ignores items not in images; each
		// item then causes its own listener call and its own adapter refresh.
		setImages(images);
		for (int i = 0; images != null && i < images.size(); i++) {
			ImageItem item = (ImageItem) images.get(i);
			setImageSelected(item, true);
		}
	}

	/**
	 * 图片是否选择了
	 * @param item  被选中的图片信息
	 * @return true则被选中
     */
	public boolean isImageSelected(ImageItem item) {
		return selectedImages.contains(item);
	}

	/**
	 * 获取图片列表
     */
	public List getImages() {
		return images;
	}

	/**
	 * 获取已选择的图片数量
	 * @return    数量
     */
	public int getSelectedImageCount() {
		return selectedImages.size();
	}

	public List getSelectedImages() {
		// Returns the live list, not a copy; changes made through it skip the listener and the
		// adapter refresh.
		return selectedImages;
	}

	/**
	 * 移除选择
	 */
	public void clearSelection() {
		selectedImages.clear();
		adapter.notifyDataSetChanged();
		if (selectionChangedListener != null) {
			// A cleared selection is reported with item null and index -1.
			selectionChangedListener.onSelectionChanged(null, -1, false);
		}
	}

	/**
	 * 设置图片的选择状态
     */
	public void setImageSelected(ImageItem item, boolean selection) {
		// indexOf compares with equals; an item not found in images does nothing.
		int index = images.indexOf(item);
		if (index >= 0) {
			updateImageSelection(item, selection, index, true);
		}
	}

	/**
	 * 设置所有的图片
	 * @param images       图片的集合
     */
	public void setImages(List images) {
		// Items are copied into the existing list rather than keeping the caller's list, so later
		// edits to the argument don't show; selectedImages is not cleared here.
		this.images.clear();//清空
		if (images != null && !images.isEmpty()) {//数据不为空
			this.images.addAll(images);//将图片加入列表
		}
		adapter.notifyDataSetChanged();
	}

	public void setMaxSelection(int maxSelection) {
		this.maxSelection = maxSelection;
	}

	public void setOnImageItemClickListener(ImageItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setOnImageSelectionChangedListener(SelectionChangedListener listener) {
		this.selectionChangedListener = listener;
	}
}
