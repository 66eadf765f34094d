/*
 * Pages through product SKU images in a ViewPager. Each page is a zoomable PhotoView with a
 * progress view shown while Glide loads the SKU image. instantiateItem goes through addPage, which
 * builds the page and attaches it to the container, and destroyItem detaches it again.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.photo.PhotoView;
import com.branoro.mall.base.ui.view.photo.PhotoViewer;
import com.branoro.mall.product.model.ProductSku;

import java.util.List;

public class PhotoDisplayAdapter extends PagerAdapter {

    public static final String TAG = PhotoDisplayAdapter.class.getSimpleName();
    private Context context;
    /**
     * Kept as given, not copied; null means no pages.
     */
    private List<ProductSku> photos;
    /**
     * Read when a page is built, so pages created before setOnViewTapListener keep the earlier
     * value.
     */
    private PhotoViewer.OnViewTapListener tapListener;

    public PhotoDisplayAdapter(Context context) {
        this.context = context;
    }

    private View createPage(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_viewpager_photo_display, null);

        PhotoView photoView = (PhotoView) page.findViewById(R.id.vPhotoView);
        final View progress = page.findViewById(R.id.vProgress);

        photoView.setOnViewTapListener(tapListener);
        photoView.setZoomable(true);

        // Progress is shown at the start of each page's load and hidden only once the image is
        // ready.
        progress.setVisibility(View.VISIBLE);

        Glide.with(context)
                .load(photos.get(position).skuImage)
                .placeholder(R.drawable.image_picker_error)
                .error(R.drawable.image_picker_error)
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        // Returning false lets Glide place the drawable into the PhotoView itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                     boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable in the PhotoView.
                        return false;
                    }
                })
                .into(photoView);

        return page;
    }

    public View addPage(ViewGroup container, int position) {
        View view = createPage(container, position);
        container.addView(view);
        return view;
    }

    public void setOnViewTapListener(PhotoViewer.OnViewTapListener l) {
        this.tapListener = l;
    }

    public void setPhotos(List<ProductSku> photos) {
        this.photos = photos;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE forces every page to be rebuilt after setPhotos followed by
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return addPage(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
