/*
 * Lays out a post's pictures. A single picture goes into one large view chosen by its shape, four
 * pictures form a two-by-two grid, and any other count fills a three-by-three grid row by row.
 * setPictures picks the layout from the list size and hides the other views. Each bound ImageView
 * carries its Picture as a tag under R.id.tagData. One shared click listener reads that tag back
 * and passes the Picture to the optional OnPictureClickListener.
 */
package com.branoro.mall.community.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branoro.mall.R;
import com.branoro.mall.community.model.Picture;

import java.util.List;

public class CommunityGridPictureView extends FrameLayout {

    /**
     * Two single-picture views, one for landscape pictures and one for all others; only one is
     * visible at a time.
     */
    private ImageView singleImageFirst;
    private ImageView singleImageSecond;

    /**
     * Parent of the nine grid cells. It is shown for every count other than one and hidden when
     * the single view or nothing is shown.
     */
    private View multipleContainer;
    private ImageView row1Col1Image;
    private ImageView row1Col2Image;
    private ImageView row1Col3Image;
    private ImageView row2Col1Image;
    private ImageView row2Col2Image;
    private ImageView row2Col3Image;
    private ImageView row3Col1Image;
    private ImageView row3Col2Image;
    private ImageView row3Col3Image;

    private OnPictureClickListener pictureClickListener;

    public interface OnPictureClickListener {
        void onPictureClick(Picture picture);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, every tap is ignored. A view that has never been bound has no
            // tag, so the null check below drops taps on it too.
            if (pictureClickListener == null) {
                return;
            }

            Picture picture = (Picture) v.getTag(R.id.tagData);
            if (picture != null) {
                pictureClickListener.onPictureClick(picture);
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
        inflate(context, R.layout.layout_community_grid_picture, this);

        singleImageFirst = (ImageView) findViewById(R.id.viewSinglePicture1);
        singleImageSecond = (ImageView) findViewById(R.id.viewSinglePicture2);

        multipleContainer = findViewById(R.id.viewMultiple);
        row1Col1Image = (ImageView) findViewById(R.id.viewMultipleRow1Col1);
        row1Col2Image = (ImageView) findViewById(R.id.viewMultipleRow1Col2);
        row1Col3Image = (ImageView) findViewById(R.id.viewMultipleRow1Col3);
        row2Col1Image = (ImageView) findViewById(R.id.viewMultipleRow2Col1);
        row2Col2Image = (ImageView) findViewById(R.id.viewMultipleRow2Col2);
        row2Col3Image = (ImageView) findViewById(R.id.viewMultipleRow2Col3);
        row3Col1Image = (ImageView) findViewById(R.id.viewMultipleRow3Col1);
        row3Col2Image = (ImageView) findViewById(R.id.viewMultipleRow3Col2);
        row3Col3Image = (ImageView) findViewById(R.id.viewMultipleRow3Col3);

        // Every view gets the same listener here once. The tag, not the view itself, tells the
        // listener which picture was tapped.
        singleImageFirst.setOnClickListener(clickListener);
        singleImageSecond.setOnClickListener(clickListener);
        row1Col1Image.setOnClickListener(clickListener);
        row1Col2Image.setOnClickListener(clickListener);
        row1Col3Image.setOnClickListener(clickListener);
        row2Col1Image.setOnClickListener(clickListener);
        row2Col2Image.setOnClickListener(clickListener);
        row2Col3Image.setOnClickListener(clickListener);
        row3Col1Image.setOnClickListener(clickListener);
        row3Col2Image.setOnClickListener(clickListener);
        row3Col3Image.setOnClickListener(clickListener);
    }

    /**
     * Stores the picture on the view first, so a tap resolves to it even while Glide is still
     * loading. centerCrop fills the cell.
     */
    private void bindImage(ImageView imageView, Picture picture) {
        imageView.setTag(R.id.tagData, picture);

        Glide.with(getContext())
                .load(picture.url)
                .placeholder(R.color.appImagePlaceholderColor)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Shows the cell and binds pictureList[index] when the list is long enough, otherwise hides
     * it. With 3 pictures, index 2 is shown and index 3 onward is hidden.
     */
    private void bindImageAt(ImageView imageView, List<Picture> pictureList, int index) {
        if (pictureList.size() > index) {
            imageView.setVisibility(VISIBLE);
            bindImage(imageView, pictureList.get(index));
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Both single views get the tag, so a tap works whichever of the two ends up visible.
     */
    private void showSinglePicture(Picture picture) {
        multipleContainer.setVisibility(GONE);

        singleImageFirst.setTag(R.id.tagData, picture);
        singleImageSecond.setTag(R.id.tagData, picture);

        // landscape pictures use the first single view, others the second
        if (picture.width > picture.height) {
            // A square picture, with equal width and height, does not count as landscape and goes
            // to the second view.
            singleImageFirst.setVisibility(VISIBLE);
            singleImageSecond.setVisibility(GONE);

            // asBitmap decodes the image as a still bitmap, so an animated image is not played in
            // the single view.
            Glide.with(getContext())
                    .load(picture.url)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.color.appImagePlaceholderColor)
                    .into(singleImageFirst);
        } else {
            singleImageFirst.setVisibility(GONE);
            singleImageSecond.setVisibility(VISIBLE);

            Glide.with(getContext())
                    .load(picture.url)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.color.appImagePlaceholderColor)
                    .into(singleImageSecond);
        }
    }

    /**
     * Handles every count except 1 and 4. setPictures only reaches it with two or more pictures,
     * because the first two cells are bound without a size check. Pictures after the ninth are not
     * shown. With 5 pictures, row 1 fills, row 2 shows two cells and the rest are hidden.
     */
    private void setMultiplePicturesNormal(List<Picture> pictureList) {
        singleImageFirst.setVisibility(GONE);
        singleImageSecond.setVisibility(GONE);
        multipleContainer.setVisibility(VISIBLE);

        row1Col1Image.setVisibility(VISIBLE);
        row1Col2Image.setVisibility(VISIBLE);

        bindImage(row1Col1Image, pictureList.get(0));
        bindImage(row1Col2Image, pictureList.get(1));
        bindImageAt(row1Col3Image, pictureList, 2);
        bindImageAt(row2Col1Image, pictureList, 3);
        bindImageAt(row2Col2Image, pictureList, 4);
        bindImageAt(row2Col3Image, pictureList, 5);
        bindImageAt(row3Col1Image, pictureList, 6);
        bindImageAt(row3Col2Image, pictureList, 7);
        bindImageAt(row3Col3Image, pictureList, 8);
    }

    /**
     * Uses the first two columns of rows 1 and 2 as a 2x2 block and hides the third column and all
     * of row 3. It reads indexes 0 to 3 only.
     */
    private void setMultiplePicturesOf4(List<Picture> pictureList) {
        singleImageFirst.setVisibility(GONE);
        singleImageSecond.setVisibility(GONE);
        multipleContainer.setVisibility(VISIBLE);

        row1Col1Image.setVisibility(VISIBLE);
        row1Col2Image.setVisibility(VISIBLE);
        row1Col3Image.setVisibility(GONE);
        row2Col1Image.setVisibility(VISIBLE);
        row2Col2Image.setVisibility(VISIBLE);
        row2Col3Image.setVisibility(GONE);
        row3Col1Image.setVisibility(GONE);
        row3Col2Image.setVisibility(GONE);
        row3Col3Image.setVisibility(GONE);

        bindImage(row1Col1Image, pictureList.get(0));
        bindImage(row1Col2Image, pictureList.get(1));
        bindImage(row2Col1Image, pictureList.get(2));
        bindImage(row2Col2Image, pictureList.get(3));
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        pictureClickListener = listener;
    }

    public void setPictures(List<Picture> pictureList) {
        // A null or empty list hides every picture view, so nothing is shown.
        if (pictureList == null || pictureList.isEmpty()) {
            singleImageFirst.setVisibility(GONE);
            singleImageSecond.setVisibility(GONE);
            multipleContainer.setVisibility(GONE);
            return;
        }

        int pictureCount = pictureList.size();
        if (pictureCount == 1) {
            showSinglePicture(pictureList.get(0));
        } else if (pictureCount == 4) {
            setMultiplePicturesOf4(pictureList);
        } else {
            setMultiplePicturesNormal(pictureList);
        }
    }
}
