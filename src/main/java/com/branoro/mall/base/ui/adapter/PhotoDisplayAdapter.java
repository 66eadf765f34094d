package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.f.b.j;
import com.bumptech.glide.f.f;
import com.bumptech.glide.i;
import com.bumptech.glide.load.resource.a.b_2;
import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.photo.PhotoView;
import com.branoro.mall.base.ui.view.photo.PhotoViewer;
import com.branoro.mall.product.model.ProductSku;

import java.util.List;

public class PhotoDisplayAdapter extends PagerAdapter {

    public static final String TAG = PhotoDisplayAdapter.class.getSimpleName();
    private Context context;
    private List<ProductSku> photos;
    private PhotoViewer.OnViewTapListener tapListener;

    public PhotoDisplayAdapter(Context context) {
        this.context = context;
    }

    /**
     * The progress view is shown until the image arrives. It is hidden only on success. On failure
     * it stays visible while the error drawable shows.
     */
    private View createPage(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_viewpager_photo_display, null);

        PhotoView photoView = (PhotoView) page.findViewById(R.id.vPhotoView);
        final View progress = page.findViewById(R.id.vProgress);

        photoView.setOnViewTapListener(tapListener);
        photoView.setZoomable(true);

        progress.setVisibility(View.VISIBLE);

        i.b(context)
                .a(photos.get(position).skuImage)
                .a(R.drawable.image_picker_error)
                .b(R.drawable.image_picker_error)
                .a(new f<String, b_2>() {

                    @Override
                    public boolean a(b_2 resource, String model, j<b_2> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        // Returning false lets the loader still set the image on the target.
                        return false;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<b_2> target,
                                     boolean isFirstResource) {
                        return false;
                    }
                })
                .a(photoView);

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

    /**
     * The list is kept by reference, not copied. Call notifyDataSetChanged after changing it; null
     * gives zero pages.
     */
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
        // POSITION_NONE forces all pages to be recreated on notifyDataSetChanged.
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
