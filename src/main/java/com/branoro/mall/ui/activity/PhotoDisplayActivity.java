/*
 * Shows photos in a ViewPager, full screen. start packs the list under "photoItems" and the start
 * position under "index". onCreate looks up the views before loadData, because loadData fills the
 * pager and the counter with them. Page changes and taps go to PhotoPageChangeListener and
 * PhotoAdapterListener, and both receive this activity.
 */
package com.branoro.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.ui.adapter.PhotoDisplayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示页
 */
public class PhotoDisplayActivity extends Activity {

    private ViewPager viewPager;
    private PhotoDisplayAdapter photoAdapter;

    List photos;
    /**
     * Position to open at, from 0. It stays 0 when no extras arrive.
     */
    int index = 0;
    TextView counterView;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new PhotoPageChangeListener(this));

        counterView = (TextView) findViewById(R.id.product_detail_photo_show_num);
    }

    /**
     * The list has to be Serializable to travel in the Bundle.
     */
    public static void start(Activity currentActivity, ArrayList data, int currentPhotoIndex) {
        Intent intent = new Intent(currentActivity, PhotoDisplayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("photoItems", data);
        bundle.putInt("index", currentPhotoIndex);
        intent.putExtras(bundle);
        currentActivity.startActivity(intent);
    }

    private void loadData() {
        Bundle data = getIntent().getExtras();
        if (null != data) {
            photos = (ArrayList) data.getSerializable("photoItems");
            index = data.getInt("index");
        }
        // Missing extras leave an empty list, so the adapter and the counter still work with size
        // 0.
        if (null == photos) {
            photos = new ArrayList();
        }
        photoAdapter = new PhotoDisplayAdapter(this);
        photoAdapter.setPhotos(photos);
        viewPager.setAdapter(photoAdapter);
        viewPager.setCurrentItem(index);
        PhotoAdapterListener adapterListener = new PhotoAdapterListener(this);
        photoAdapter.setTapListener(adapterListener);
        photoAdapter.notifyDataSetChanged();
        // Shown counting from 1: index 2 of 5 photos gives "3/5", and an empty list gives "1/0".
        String counterText = (index + 1) + "/" + photos.size();
        counterView.setText(counterText);
    }

    @Override
    public void finish() {
        super.finish();

        // Asks the runtime for a garbage collection once the screen closes.
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_display);
        initViews();
        loadData();
    }
}
