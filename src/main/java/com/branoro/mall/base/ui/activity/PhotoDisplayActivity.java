/*
 * Shows a full-screen, swipeable gallery of ProductSku photos passed in through start, opening at
 * a given index. A page listener keeps a "current/total" counter in step with the pager. Tapping a
 * photo closes the screen.
 */
package com.branoro.mall.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.adapter.PhotoDisplayAdapter;
import com.branoro.mall.base.ui.view.photo.PhotoViewer;
import com.branoro.mall.product.model.ProductSku;

import java.util.ArrayList;
import java.util.List;

public class PhotoDisplayActivity extends Activity {

    private ViewPager viewPager;
    private TextView photoNumberText;
    /**
     * Zero-based page index; the counter shows it plus one, so index 2 of 5 photos reads "3/5".
     */
    private int currentIndex = 0;
    private PhotoDisplayAdapter photoAdapter;
    private List<ProductSku> photoItems;

    /**
     * Must run before initData, which uses both viewPager and photoNumberText.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // Position is zero-based, hence the +1; page 0 of 4 photos shows "1/4".
                String text = (currentIndex + 1) + "/" + photoItems.size();
                photoNumberText.setText(text);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        photoNumberText = (TextView) findViewById(R.id.product_detail_photo_show_num);
    }
    
    /**
     * The "photoItems" and "index" keys written here are the ones initData reads back.
     */
    public static void start(Activity activity, ArrayList<ProductSku> photoItems, int position) {
        Intent intent = new Intent(activity, PhotoDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("photoItems", photoItems);
        bundle.putInt("index", position);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * If the extras or the list are missing, an empty list is used instead, so the size calls here
     * and in the page listener still work.
     */
    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            photoItems = (ArrayList<ProductSku>) bundle.getSerializable("photoItems");
            currentIndex = bundle.getInt("index");
        }
        if (photoItems == null) {
            photoItems = new ArrayList<ProductSku>();
        }
        photoAdapter = new PhotoDisplayAdapter(this);
        photoAdapter.setPhotos(photoItems);
        viewPager.setAdapter(photoAdapter);
        // The index is applied after setAdapter, since the pager needs an adapter to move to a
        // page.
        viewPager.setCurrentItem(currentIndex);
        PhotoTapListener listener = new PhotoTapListener();
        photoAdapter.setOnViewTapListener(listener);
        photoAdapter.notifyDataSetChanged();
        // Sets the counter for the opening page directly, independently of the page listener.
        String text = (currentIndex + 1) + "/" + photoItems.size();
        photoNumberText.setText(text);
    }
    
    @Override
    public void finish() {
        super.finish();
        System.gc();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_display);
        initViews();
        initData();
    }
    
    /**
     * A tap anywhere on a photo closes the gallery.
     */
    private class PhotoTapListener implements PhotoViewer.OnViewTapListener {
        @Override
        public void onViewTap(View view, float x, float y) {
            finish();
        }
    }
}
