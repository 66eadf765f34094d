/*
 * Shows up to twelve square image slots in three rows of four for picking pictures, followed by an
 * add button. setImages picks the visible rows from the list size, then binds each slot to a fixed
 * index. A slot within the list loads its image and reports its index on click. The slot just
 * after the last image shows the add icon. Later slots become invisible but keep their space. All
 * clicks go to the single listener from setOnImageClickListener, which must be set before a slot
 * is tapped.
 */
package com.branoro.mall.base.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.model.NamedItem;
import com.branoro.mall.util2.ScreenUtils;

import java.util.List;

public class AddImageGridView extends FrameLayout {

	private ImageClickListener listener;
	private ImageView          image1;
	private ImageView          image2;
	private ImageView          image3;
	private ImageView          image4;
	private ImageView          image5;
	private ImageView          image6;
	private ImageView          image7;
	private ImageView          image8;
	private ImageView          image9;
	private ImageView          image10;
	private ImageView          image11;
	private ImageView          image12;
	private LinearLayout       row1;
	private LinearLayout       row2;
	private LinearLayout       row3;

	public AddImageGridView(Context context) {
		super(context);
		initViews(context, null, 0);
	}

	public AddImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs, 0);
	}

	public AddImageGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context, attrs, defStyleAttr);
	}

	/**
	 * Views are looked up once in the inflated layout. attrs and defStyleAttr are not read.
	 */
	private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
		inflate(context, R.layout.layout_add_image_grid, this);
		row1 = (LinearLayout) findViewById(R.id.viewRow1);
		row2 = (LinearLayout) findViewById(R.id.viewRow2);
		row3 = (LinearLayout) findViewById(R.id.viewRow3);
		image1 = (ImageView) findViewById(R.id.viewImage1);
		image2 = (ImageView) findViewById(R.id.viewImage2);
		image3 = (ImageView) findViewById(R.id.viewImage3);
		image4 = (ImageView) findViewById(R.id.viewImage4);
		image5 = (ImageView) findViewById(R.id.viewImage5);
		image6 = (ImageView) findViewById(R.id.viewImage6);
		image7 = (ImageView) findViewById(R.id.viewImage7);
		image8 = (ImageView) findViewById(R.id.viewImage8);
		image9 = (ImageView) findViewById(R.id.viewImage9);
		image10 = (ImageView) findViewById(R.id.viewImage10);
		image11 = (ImageView) findViewById(R.id.viewImage11);
		image12 = (ImageView) findViewById(R.id.viewImage12);
	}

	private void loadImage(ImageView image, final NamedItem picture) {
		Glide.with(getContext()).load(picture.getName()).placeholder(R.color.appImagePlaceholderColor).centerCrop().into(image);
	}

	private void bindImage(ImageView image, List<NamedItem> imageList, final int position) {
		Context context = image.getContext();
		int screenWidth = ScreenUtils.getScreenSize(context)[0];
		Resources resources = context.getResources();
		int padding = resources.getDimensionPixelSize(R.dimen.communityItemHorizontal);
		int spacing = resources.getDimensionPixelSize(R.dimen.communityImageGridSpacing);
		// Four square cells per row: the screen width minus padding on both sides and three gaps,
		// divided by four. For example, width 1080 with padding 30 and spacing 20 gives (1080 - 60
		// - 60) / 4 = 240 px.
		int size = (screenWidth - 2 * padding - 3 * spacing) / 4;
		ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
		layoutParams.width = size;
		layoutParams.height = size;
		image.setLayoutParams(layoutParams);

		int total = imageList.size();
		// Three cases by index. An index inside the list shows that image. An index equal to the
		// size shows the add icon. Anything beyond turns INVISIBLE, so row cells keep their width.
		if (total > position) {
			image.setVisibility(VISIBLE);
			loadImage(image, imageList.get(position));
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener field is read at click time, not at bind time.
					listener.onImageClick(position);
				}
			});
		} else if (total == position) {
			image.setVisibility(VISIBLE);
			image.setImageResource(R.drawable.icon_add_picture);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onAddClick();
				}
			});
		} else {
			image.setVisibility(INVISIBLE);
		}
	}

	public void setImages(List<NamedItem> images) {
		int num = images.size();
		// Visible rows grow with the list size, leaving room for the add slot: 0 to 3 images use
		// one row, 4 to 7 show the second row, and 8 or more show all three.
		if (num < 4) {
			row1.setVisibility(VISIBLE);
			row2.setVisibility(GONE);
			row3.setVisibility(GONE);
		} else if (num < 8) {
			row2.setVisibility(VISIBLE);
			row2.setVisibility(VISIBLE);
			row3.setVisibility(GONE);
		} else {
			row1.setVisibility(VISIBLE);
			row2.setVisibility(VISIBLE);
			row3.setVisibility(VISIBLE);
		}
		// Every slot is re-bound on each call, so size, visibility and click handlers are
		// refreshed even in hidden rows.
		bindImage(image1, images, 0);
		bindImage(image2, images, 1);
		bindImage(image3, images, 2);
		bindImage(image4, images, 3);
		bindImage(image5, images, 4);
		bindImage(image6, images, 5);
		bindImage(image7, images, 6);
		bindImage(image8, images, 7);
		bindImage(image9, images, 8);
		bindImage(image10, images, 9);
		bindImage(image11, images, 10);
		bindImage(image12, images, 11);
	}

	public void setOnImageClickListener(ImageClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the add slot and for a tap on an existing image, identified by its index in
	 * the list last passed to setImages.
	 */
	public interface ImageClickListener {
		public void onAddClick();

		public void onImageClick(int position);
	}
}
