/*
 * Shows a given list of images full screen in a pager and lets the user toggle each one's
 * selection before returning. An ImagePickerGridView is created in code and not placed in any
 * layout here; it serves only as the store of selection state, starting with every image selected.
 * The page listener and check button read that store and change it, the same way the picker's
 * preview does. Back, or a tap on a page, finishes with RESULT_OK and the images still selected
 * under "DATA_IMAGES"; there is no cancel path.
 */
package com.branoro.mall.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.adapter.ImagePagerAdapter;
import com.branoro.mall.base.ui.common.BaseActivity;
import com.branoro.mall.base.ui.model.NamedItem;
import com.branoro.mall.base.ui.view.ImagePickerGridView;
import com.branoro.mall.util2.ScreenUtils;

import java.io.Serializable;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity {

    private ImagePagerAdapter pagerAdapter;

    private ImagePickerGridView imageGrid;

    private ViewPager imagePager;
    private ImageView currentSelectView;
    private TextView currentCountView;

    /**
     * Start page from the intent, defaulting to 0.
     */
    private int position;
    private List<NamedItem> images;

    /**
     * A tap on a page goes through onBackPressed and so finishes with the current selection.
     */
    private ImagePagerAdapter.OnItemClickListener pagerListener = new ImagePagerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(NamedItem item) {
            onBackPressed();
        }
    };

    private void completeSelection() {
        finishWithResult(imageGrid.getSelectedImages());
    }

    /**
     * 启动图片预览界面
     * @param activity 源Activity
     * @param requestCode 请求码
     */
    public static void launch(Activity activity, int requestCode, List<NamedItem> images, int position) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("INTENT_IMAGES", (Serializable) images);
        intent.putExtra("INTENT_POSITION", position);
        activity.startActivityForResult(intent, requestCode);
    }

    private void finishWithResult(List<NamedItem> images) {
        Intent intent = new Intent();
        intent.putExtra("DATA_IMAGES", (Serializable) images);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs once from onCreate, so the page listener is added without clearing earlier ones; the
     * counter shows position + 1 over the total, for example "1 / 4" at position 0.
     */
    private void showPreview(final List<NamedItem> images, int position) {
        pagerAdapter.setItems(images);
        imagePager.setAdapter(pagerAdapter);

        imagePager.setCurrentItem(position);
        currentCountView.setText(String.format("%s / %s", position + 1, images.size()));

        this.images = images;
        bindCheckButton(position);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Reads the list captured for this preview, so the icon follows the page shown at
                // the left edge during a swipe.
                NamedItem item = images.get(arg0);
                boolean isChecked = imageGrid.isImageSelected(item);
                currentSelectView.setImageResource(isChecked ? R.drawable.image_picker_checked : R.drawable.image_picker_unchecked);
            }

            @Override
            public void onPageSelected(int arg0) {
                currentCountView.setText(String.format("%s / %s", arg0 + 1, images.size()));
                // Rebinding makes the check button act on the newly selected page.
                bindCheckButton(arg0);
            }
        });
    }

    private void bindCheckButton(final int position) {
        currentSelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the page's image in the off-screen grid and updates the pager and the
                // icon to the new state.
                boolean isChecked = imageGrid.isImageSelected(images.get(position));
                imageGrid.setImageSelected(images.get(position), !isChecked);
                pagerAdapter.notifyDataSetChanged();
                currentSelectView.setImageResource(!isChecked ? R.drawable.image_picker_checked : R.drawable.image_picker_unchecked);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never cancels: it always returns the images that are still selected.
        completeSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ScreenUtils.setDefaultStatusBarColor(this);

        Intent intent = getIntent();
        images = (List<NamedItem>) intent.getSerializableExtra("INTENT_IMAGES");
        position = intent.getIntExtra("INTENT_POSITION", 0);

        pagerAdapter = new ImagePagerAdapter();
        pagerAdapter.setOnItemClickListener(pagerListener);

        // The grid exists only to hold selection state for the pager.
        imageGrid = new ImagePickerGridView(this);
        // Every image starts selected, so the result equals the input until the user unchecks
        // something.
        imageGrid.setImagesAndSelectAll(images);

        imagePager = (ViewPager) findViewById(R.id.viewImagePager);
        currentSelectView = (ImageView) findViewById(R.id.viewCurrentSelect);
        currentCountView = (TextView) findViewById(R.id.viewCurrentCount);

        showPreview(images, position);
    }

}
