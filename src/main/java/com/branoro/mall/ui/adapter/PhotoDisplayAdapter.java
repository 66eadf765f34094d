/*
 * Pages through a list of PhotoData as zoomable PhotoViews, loading each url with Glide while a
 * progress view is visible. instantiateItem goes through addPageView, which builds the page with
 * createItemView and attaches it to the container. destroyItem removes that same view, and
 * isViewFromObject matches pages by identity. Callers set the photo list and tap listener before
 * pages are built; setPhotos stores the given list reference as is.
 */
package com.branoro.mall.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.datasource.model.PhotoData;
import com.branoro.mall.ui.view.photo.PhotoTapListener;
import com.branoro.mall.ui.view.photo.PhotoView;

import java.util.List;

public class PhotoDisplayAdapter extends PagerAdapter {
    public static final String TAG;
    private Context context;
    private List photos;
    private PhotoTapListener tapListener;

    static {
        TAG = PhotoDisplayAdapter.class.getSimpleName();
    }

    public PhotoDisplayAdapter(Context context) {
        this.context = context;
    }

    private View createItemView(ViewGroup container, int position) {
        // Inflated without a parent, because addPageView attaches it to the container afterwards.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_viewpager_photo_display, null);
        PhotoView vPhotoView = (PhotoView) view.findViewById(R.id.vPhotoView);
        View vProgress = view.findViewById(R.id.vProgress);
        vPhotoView.setOnViewTapListener(this.tapListener);
        vPhotoView.setZoomable(true);
        // 0 is View.VISIBLE. The progress view is handed to PhotoLoadListener, along with this
        // adapter, for Glide's load callbacks.
        vProgress.setVisibility(0);
        com.bumptech.glide.Glide.with(this.context).load(((PhotoData) this.photos.get(position)).url).placeholder(R.drawable.image_picker_error).error(R.drawable.image_picker_error).listener(new PhotoLoadListener(this, vProgress)).into(vPhotoView);
        return view;
    }

    public View addPageView(ViewGroup container, int position) {
        View v = createItemView(container, position);
        container.addView(v);
        return v;
    }

    public void setTapListener(PhotoTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setPhotos(List photos) {
        this.photos = photos;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return this.photos == null ? 0 : this.photos.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return addPageView(container, position);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // POSITION_NONE: pages are rebuilt whenever the data set changes
    public int getItemPosition(Object object) {
        return -2;
    }
}
