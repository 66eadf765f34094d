/*
 * Shows a product's attribute image URLs in a square paged banner and reports taps on an image to
 * a BannerCallback. bind takes each attribute's value as an image URL and hands the list to the
 * banner. It also fetches the first image as a bitmap with Glide, so that a background thread can
 * write it as a JPEG into a cache file. setCallback must supply the callback before any page is
 * tapped, because the click listener calls it whenever the attribute list is non-empty.
 */
package com.branoro.mall.product.ui.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.view.BannerFlashView;
import com.branoro.mall.product.model.ProductAttribute;
import com.branoro.mall.product.model.ProductDetail;
import com.branoro.mall.product.ui.activity.ProductDetailsActivity;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.FileUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends BaseDetailViewHolder {
    private static final String TAG = BannerViewHolder.class.getSimpleName();

    private Context context;
    private BannerFlashView banner;
    private List<ProductAttribute> attributes;
    private BannerCallback callback;

    public BannerViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        banner = (BannerFlashView) itemView.findViewById(R.id.product_detail_gallery);
        ViewGroup.LayoutParams para = banner.getLayoutParams();
        // The height is set to the static screen width held by ProductDetailsActivity, so the
        // gallery is as tall as the screen is wide. The static is read only at construction, so
        // later changes to it do not resize this holder.
        para.height = ProductDetailsActivity.screenWidth;
        banner.setLayoutParams(para);
        initBanner();
    }

    private void initBanner() {
        BannerFlashView.OnPageClickListener l = new BannerFlashView.OnPageClickListener() {

            @Override
            public void onPageClick(final int currentPositon) {
                // attributes is null until bind runs, and it is empty when the product has none.
                // Taps in either case are dropped and never reach the callback.
                if (attributes != null && attributes.size() > 0) {
                    callback.onImageClick(attributes, currentPositon);
                }
            }
        };
        banner.setOnPageClickListener(l);
    }

    public void bind(ProductDetail productDetail) {

        if (productDetail != null && productDetail.attributes != null) {
            attributes = productDetail.attributes;
        } else {
            // A null product or a null attribute list becomes an empty list. The loop and the
            // click guard then always see a non-null list, and the banner gets zero images.
            attributes = new ArrayList<>();
        }

        List<String> imageResList = new ArrayList<>();
        for (ProductAttribute item : attributes) {
            imageResList.add(item.value);
        }

        if (imageResList.size() > 0) {
            // Only the first image is fetched as a bitmap. The disk write runs on a new thread so
            // that JPEG compression at quality 100 stays off the main thread, where Glide delivers
            // onResourceReady.
            com.bumptech.glide.Glide.with(context)
                    .load(imageResList.get(0))
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap loadedImage, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            if (loadedImage != null) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String imagePath = FileUtils2.getCacheFilePath(context, "product_share_temp.jpg");
                                        // Every holder writes the same cache path, so the
                                        // class-wide lock keeps two saves from running on that
                                        // file at the same time.
                                        synchronized (BannerViewHolder.class) {
                                        try {
                                            BitmapUtils.saveBitmap(loadedImage, imagePath, 100, Bitmap.CompressFormat.JPEG);
                                        } catch (IOException e) {
                                            // A failed save is only printed; the banner images are
                                            // still set below.
                                            e.printStackTrace();
                                        }
                                        }
                                    }

                                }).start();
                            }
                        }
                    });
        }

        banner.setImageUris(imageResList);
    }

    @Override
    public <T extends Callback2> void setCallback(T callback2) {
        // The cast throws ClassCastException if the callback passed in is not a BannerCallback.
        this.callback = (BannerCallback) callback2;
    }

    public interface BannerCallback extends Callback2 {
        void onImageClick(List<ProductAttribute> attributes, int curIndex);
    }
}
