/*
 * Shows a list of images in a swipeable pager starting at a given position, and returns the
 * selection when the user goes back. start passes the images and the start position as extras. A
 * grid view is built in code only to hold the selection state, and it is seeded with the incoming
 * list. Back always ends with RESULT_OK and that grid's selected images under "DATA_IMAGES".
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.ui.adapter.AdapterListener;
import com.branoro.mall.ui.adapter.ImagePagerAdapter;
import com.branoro.mall.ui.common.BaseActivity;
import com.branoro.mall.ui.view.ImagePickerGridView;
import com.branoro.mall.util.ScreenUtils;

import java.io.Serializable;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity
{

    private ViewPager viewPager;

    ImagePagerAdapter adapter;

    ImageView currentSelectView;

    TextView currentCountView;

    List images;

    /**
     * Not placed in the layout; it is constructed in onCreate only to track which images are
     * selected.
     */
    ImagePickerGridView imageGrid;

    private int position;

    private AdapterListener selectionListener = new PreviewSelectionListener(this);

    public static void start(Activity activity, int requestCode, List images, int currentPosition) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("INTENT_IMAGES", (Serializable) images);
        intent.putExtra("INTENT_POSITION", currentPosition);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ScreenUtils.init(this);

        Intent intent = getIntent();
        images = (List) intent.getSerializableExtra("INTENT_IMAGES");
        // A missing position means the first page.
        position = (int) intent.getIntExtra("INTENT_POSITION", 0);

        adapter = new ImagePagerAdapter();
        adapter.setListener(selectionListener);

        imageGrid = new ImagePickerGridView(this);
        imageGrid.setSelectedImages(images);

        viewPager = (ViewPager) findViewById(R.id.viewImagePager);
        currentSelectView = (ImageView) findViewById(R.id.viewCurrentSelect);
        currentCountView = (TextView) findViewById(R.id.viewCurrentCount);

        setupPager(images, position);
    }

    @Override
    public void onBackPressed() {
        // Back never cancels; it always returns RESULT_OK with the current selection.
        returnSelected();
    }

    private void returnSelected() {
        returnImages(imageGrid.getSelectedImages());
    }

    private void returnImages(List imageList) {
        Intent intent = new Intent();
        intent.putExtra("DATA_IMAGES", (Serializable) imageList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setupPager(List images, int position) {
        adapter.setItems(images);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(position);
        // The counter is one-based; for example, position 0 of 4 images shows "1 / 4".
        currentCountView.setText(String.format("%s / %s", position + 1, images.size()));
        
        this.images = images;

        bindCurrentSelect(position);

        // The listener is given the same list that the adapter shows.
        viewPager.addOnPageChangeListener(new PagePositionListener(this, images));
    }

    private void bindCurrentSelect(int position) {
        // Each call replaces the click listener with one bound to the given position.
        currentSelectView.setOnClickListener(new PreviewSelectClickListener(this, position));
    }

}
