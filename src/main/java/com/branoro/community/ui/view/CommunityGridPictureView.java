/*
 * Lays out a post's pictures in one of three forms, chosen by count in setPictures: a single
 * picture, a 2x2 grid for exactly four, or a three-column grid of up to nine. Each bound ImageView
 * stores its Picture under tagData, and one shared click listener reads that tag to report the
 * picture through PictureClickListener. Grid cells are loaded with Glide centre-cropped over a
 * placeholder colour. A single picture is loaded as a bitmap into SinglePictureTarget, which
 * receives this view.
 */
package com.branoro.community.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.branoro.community.model.Picture;
import com.branoro.mall.R;

import java.util.List;

public class CommunityGridPictureView extends FrameLayout {

    /**
     * Optional; with no listener, picture taps are ignored.
     */
    PictureClickListener pictureClickListener;
    ImageView singlePicture1;
    ImageView singlePicture2;

    private View multipleContainer;
    private ImageView multipleRow1Col1;
    private ImageView multipleRow1Col2;
    private ImageView multipleRow1Col3;
    private ImageView multipleRow2Col1;
    private ImageView multipleRow2Col2;
    private ImageView multipleRow2Col3;
    private ImageView multipleRow3Col1;
    private ImageView multipleRow3Col2;
    private ImageView multipleRow3Col3;

    /**
     * Relies on bindImage or bindSinglePicture having set the tag; a view tapped before binding
     * would report null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pictureClickListener != null) {
                pictureClickListener.onClick((Picture) v.getTag(R.id.tagData));
            }
        }
    };

    public CommunityGridPictureView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public CommunityGridPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public CommunityGridPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View.inflate(context, R.layout.layout_community_grid_picture, this);

        singlePicture1 = (ImageView) findViewById(R.id.viewSinglePicture1);
        singlePicture2 = (ImageView) findViewById(R.id.viewSinglePicture2);

        multipleContainer = findViewById(R.id.viewMultiple);
        multipleRow1Col1 = (ImageView) findViewById(R.id.viewMultipleRow1Col1);
        multipleRow1Col2 = (ImageView) findViewById(R.id.viewMultipleRow1Col2);
        multipleRow1Col3 = (ImageView) findViewById(R.id.viewMultipleRow1Col3);
        multipleRow2Col1 = (ImageView) findViewById(R.id.viewMultipleRow2Col1);
        multipleRow2Col2 = (ImageView) findViewById(R.id.viewMultipleRow2Col2);
        multipleRow2Col3 = (ImageView) findViewById(R.id.viewMultipleRow2Col3);
        multipleRow3Col1 = (ImageView) findViewById(R.id.viewMultipleRow3Col1);
        multipleRow3Col2 = (ImageView) findViewById(R.id.viewMultipleRow3Col2);
        multipleRow3Col3 = (ImageView) findViewById(R.id.viewMultipleRow3Col3);

        singlePicture1.setOnClickListener(clickListener);
        singlePicture2.setOnClickListener(clickListener);
        multipleRow1Col1.setOnClickListener(clickListener);
        multipleRow1Col2.setOnClickListener(clickListener);
        multipleRow1Col3.setOnClickListener(clickListener);
        multipleRow2Col1.setOnClickListener(clickListener);
        multipleRow2Col2.setOnClickListener(clickListener);
        multipleRow2Col3.setOnClickListener(clickListener);
        multipleRow3Col1.setOnClickListener(clickListener);
        multipleRow3Col2.setOnClickListener(clickListener);
        multipleRow3Col3.setOnClickListener(clickListener);
    }

    /**
     * The tag is set before loading, so a click during the load already reports the right picture.
     */
    private void bindImage(ImageView imageView, Picture picture) {
        imageView.setTag(R.id.tagData, picture);
        com.bumptech.glide.Glide.with(getContext()).load(picture.url).placeholder(R.color.appImagePlaceholderColor).centerCrop().into(imageView);
    }

    /**
     * Shows the cell only if the list reaches that index. With 3 pictures, index 2 is shown and
     * indexes 3 to 8 are set GONE.
     */
    private void bindImageAt(ImageView imageView, List<Picture> pictures, int index) {
        if (pictures.size() > index) {
            imageView.setVisibility(VISIBLE);
            bindImage(imageView, pictures.get(index));
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Both single views get the same picture tag, but neither is made visible here; setPictures
     * hides both first, and the loaded bitmap goes to SinglePictureTarget.
     */
    private void bindSinglePicture(Picture picture) {
        singlePicture1.setTag(R.id.tagData, picture);
        singlePicture2.setTag(R.id.tagData, picture);

        com.bumptech.glide.Glide.with(getContext()).load(picture.url).asBitmap()
                .centerCrop().placeholder(R.color.appImagePlaceholderColor).into(new SinglePictureTarget(this));
    }

    /**
     * Needs at least two pictures, since indexes 0 and 1 are read without a size check. Pictures
     * past the ninth are never bound.
     */
    private void setMultiplePicturesNormal(List<Picture> pictures) {
        multipleRow1Col1.setVisibility(VISIBLE);
        multipleRow1Col2.setVisibility(VISIBLE);

        bindImage(multipleRow1Col1, pictures.get(0));
        bindImage(multipleRow1Col2, pictures.get(1));
        bindImageAt(multipleRow1Col3, pictures, 2);
        bindImageAt(multipleRow2Col1, pictures, 3);
        bindImageAt(multipleRow2Col2, pictures, 4);
        bindImageAt(multipleRow2Col3, pictures, 5);
        bindImageAt(multipleRow3Col1, pictures, 6);
        bindImageAt(multipleRow3Col2, pictures, 7);
        bindImageAt(multipleRow3Col3, pictures, 8);
    }

    /**
     * Uses the first two columns of the first two rows, so four pictures form a square rather than
     * a 3+1 layout.
     */
    private void setMultiplePicturesOf4(List<Picture> pictures) {
        multipleRow1Col1.setVisibility(VISIBLE);
        multipleRow1Col2.setVisibility(VISIBLE);
        multipleRow1Col3.setVisibility(GONE);
        multipleRow2Col1.setVisibility(VISIBLE);
        multipleRow2Col2.setVisibility(VISIBLE);
        multipleRow2Col3.setVisibility(GONE);
        multipleRow3Col1.setVisibility(GONE);
        multipleRow3Col2.setVisibility(GONE);
        multipleRow3Col3.setVisibility(GONE);
        bindImage(multipleRow1Col1, pictures.get(0));
        bindImage(multipleRow1Col2, pictures.get(1));
        bindImage(multipleRow2Col1, pictures.get(2));
        bindImage(multipleRow2Col2, pictures.get(3));
    }

    public void setOnPictureClickListener(PictureClickListener pictureClickListener) {
        this.pictureClickListener = pictureClickListener;
    }

    /**
     * A null or empty list hides every picture view and returns.
     */
    public void setPictures(List<Picture> pictures) {
        if (pictures == null || pictures.isEmpty()) {
            singlePicture1.setVisibility(GONE);
            singlePicture2.setVisibility(GONE);
            multipleContainer.setVisibility(GONE);
            return;
        }

        final int size = pictures.size();
        // Both single views are hidden here, before bindSinglePicture runs.
        if (size == 1) {
            singlePicture1.setVisibility(GONE);
            singlePicture2.setVisibility(GONE);
            multipleContainer.setVisibility(GONE);
            bindSinglePicture(pictures.get(0));
        } else if (size == 4) {
            singlePicture1.setVisibility(GONE);
            singlePicture2.setVisibility(GONE);
            multipleContainer.setVisibility(VISIBLE);
            setMultiplePicturesOf4(pictures);
        } else {
            singlePicture1.setVisibility(GONE);
            singlePicture2.setVisibility(GONE);
            multipleContainer.setVisibility(VISIBLE);
            setMultiplePicturesNormal(pictures);
        }
    }

}
