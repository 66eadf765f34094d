/*
 * Shows a row of up to four image slots, each with its own delete button, for attaching pictures.
 * setImages binds each slot to a fixed index. A filled slot loads its image, shows its delete
 * button, and reports taps and deletions by index. The first empty slot becomes an add button
 * unless the list already holds maxImageCount images, and later slots are removed from the layout.
 * All callbacks go to the one DeleteImageListener, which must be set before the user taps.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.model.NamedItem;
import com.branoro.mall.util2.ScreenUtils;

import java.util.List;

/**
 * 带删除按钮的售后图片网格View
 */
public class AddImageGridViewWithDelete extends FrameLayout {
	
	//图片最大个数
	private int maxImageCount = 3;
	private DeleteImageListener listener;
	private ImageView          image1;
	private ImageView          image2;
	private ImageView          image3;
	private ImageView          image4;
	private ImageView 		   deleteImage1;
	private ImageView 		   deleteImage2;
	private ImageView 		   deleteImage3;
	private ImageView 		   deleteImage4;
	
	
	public AddImageGridViewWithDelete(Context context) {
		super(context);
		initViews(context, null, 0);
	}

	public AddImageGridViewWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs, 0);
	}

	public AddImageGridViewWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context, attrs, defStyleAttr);
	}

	private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
		inflate(context, R.layout.layout_add_image_grid_with_delete, this);
		image1 = (ImageView) findViewById(R.id.viewImage1);
		image2 = (ImageView) findViewById(R.id.viewImage2);
		image3 = (ImageView) findViewById(R.id.viewImage3);
		image4 = (ImageView) findViewById(R.id.viewImage4);
		deleteImage1 = (ImageView) findViewById(R.id.deleteImage1);
		deleteImage2 = (ImageView) findViewById(R.id.deleteImage2);
		deleteImage3 = (ImageView) findViewById(R.id.deleteImage3);
		deleteImage4 = (ImageView) findViewById(R.id.deleteImage4);
	}
	
	/**
	 * Works like the plain grid's binding but also drives the paired delete button for each slot.
	 */
	private void bindImage(final ImageView image, final ImageView deleteImage, List<NamedItem> imageList, final int position) {
		Context context = image.getContext();
		int screenWidth = ScreenUtils.getScreenSize(context)[0];
		Resources resources = context.getResources();
		int padding = resources.getDimensionPixelSize(R.dimen.afterSaleImageGridSpacing);
		int spacing = resources.getDimensionPixelSize(R.dimen.afterSaleImageGridSpacing);
		// A quarter-width square, but padding and spacing both come from one dimension. For
		// example, width 1080 with 20 px gives (1080 - 40 - 60) / 4 = 245 px.
		int size = (screenWidth - 2 * padding - 3 * spacing) / 4;
		ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
		layoutParams.width = size;
		layoutParams.height = size;
		image.setLayoutParams(layoutParams);

		int total = imageList.size();
		if (total > position) {
			image.setVisibility(VISIBLE);
			deleteImage.setVisibility(VISIBLE);
			loadImage(image, imageList.get(position));
			
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onImageClick(position);
				}
			});
			deleteImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onDeleteClick(position);
				}
			});
		} else if (total == position) {
			// With the default limit of 3, three images put the add slot at index 3 and hide it,
			// so no fourth image can be added. Two images leave it visible at index 2.
			if (position == maxImageCount) {
				// 当添加图片的位置为最后一个位置时，就隐藏掉该图
				image.setVisibility(GONE);
			}else {
				image.setVisibility(VISIBLE);
			}
			// The add slot never shows a delete button.
			deleteImage.setVisibility(GONE);
			image.setImageResource(R.drawable.icon_add_picture);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onAddClick();
				}
			});
		} else {
			// GONE rather than INVISIBLE, so unused slots take no space.
			image.setVisibility(GONE);
			deleteImage.setVisibility(GONE);
		}
	}
	
	private void loadImage(ImageView image, final NamedItem picture) {
		Glide.with(getContext()).load(picture.getName()).placeholder(R.color.appImagePlaceholderColor).centerCrop().into(image);
	}

	public void setImages(List<NamedItem> images) {
		bindImage(image1, deleteImage1, images, 0);
		bindImage(image2, deleteImage2, images, 1);
		bindImage(image3, deleteImage3, images, 2);
		bindImage(image4, deleteImage4, images, 3);
	}

	public void setOnImageClickListener(DeleteImageListener listener) {
		this.listener = listener;
	}

	/**
	 * onAddClick comes from the add slot. onImageClick and onDeleteClick pass the index of the
	 * image in the list last given to setImages.
	 */
	public interface DeleteImageListener {
		void onAddClick();

		void onImageClick(int position);
		
		void onDeleteClick(int position);
	}
}
