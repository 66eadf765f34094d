/*
 * Shows a looping, auto-advancing image banner with indicator dots. setImageUris builds one
 * Glide-loaded ImageView and one dot per URI, then installs an adapter whose count is effectively
 * endless, so the ViewPager wraps pages by modulo and starts far from position 0.
 * AutoScrollHandler moves the pager one page every 3 seconds by re-posting FLASH_NEXT to itself.
 * PageChangeListener feeds each selected position back to the handler and recolors the dots, and a
 * drag pauses the timer until the pager is idle again. Click callbacks receive the index of the
 * original image, not the pager position.
 */
package com.branoro.mall.base.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branoro.mall.R;
import com.branoro.mall.attr.FlashViewAttrs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BannerFlashView extends FrameLayout {

    private Context context;
    private int displayMode;
    private List<ImageView> imageViews;
    private List<ImageView> pointViews;
    private List<String> imageUris;
    private LinearLayout pointContainer;
    private ViewPager viewPager;
    /**
     * Holds the view only through a weak reference, so a delayed message still in the queue does
     * not keep a discarded banner in memory.
     */
    private AutoScrollHandler autoScrollHandler = new AutoScrollHandler(new WeakReference<BannerFlashView>(this));
    /**
     * Set through setOnPageClickListener; it may stay null, which instantiateItem's click handler
     * checks for.
     */
    private OnPageClickListener pageClickListener;
    private PageChangeListener pageChangeListener = new PageChangeListener();
    /**
     * Scratch value written by instantiateItem for each page; each click handler copies it into
     * its own final local.
     */
    private int realPosition;
    /**
     * True while the list holds a doubled pair of images, so dots and click indices fold back to 0
     * and 1.
     */
    private boolean isTwoImages = false;

    public BannerFlashView(Context context) {
        this(context, null);
    }

    public BannerFlashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerFlashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, FlashViewAttrs.FlashView);
        // Reads the first attribute of the FlashView styleable, with 2 as the default when it is
        // absent.
        displayMode = ta.getInt(0, 2);
        ta.recycle();
        // Must run before setImageUris or anything else that uses the lists, the dot container or
        // the pager.
        initViews(context);
        if (imageUris.size() > 0) {
            setImageUris(imageUris);
        }
    }

    private void initViews(Context context) {
        imageViews = new ArrayList<>();
        pointViews = new ArrayList<>();
        imageUris = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.layout_flash_slideshow, this, true);
        pointContainer = (LinearLayout) findViewById(R.id.linearlayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * Highlights the dot for a pager position, reduced by modulo the dot count; with a doubled
     * pair (two dots), position 403 gives 403 % 2 = 1.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < pointViews.size(); i++) {
            if (i == selectItems % pointViews.size()) {
                pointViews.get(i).setBackgroundResource(R.drawable.icon_point_blue);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.icon_point_gray);
            }
        }
    }


    public void setImageUris(List<String> imageUris) {

        // Resets views and dots from an earlier call so repeated calls rebuild the banner instead
        // of appending to it.
        if (this.imageUris.size() > 0) {
            this.imageUris.clear();
            this.imageViews.clear();
            this.pointViews.clear();
            pointContainer.removeAllViews();
        }

        // With no URIs, a single fixed placeholder string is loaded instead, and the adapter then
        // reports one page.
        if (imageUris.size() <= 0) {
            this.imageUris.add("color://2131558425");
        } else if (imageUris.size() == 2) {
            // Two images are doubled so the looping pager always has a spare view; only two indicator points are shown
            isTwoImages = true;
            this.imageUris.addAll(imageUris);
            this.imageUris.addAll(imageUris);
        } else {
            isTwoImages = false;
            this.imageUris.addAll(imageUris);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(6, 0, 6, 0);
        // Each dot starts gray except the first, matching the first page; in the doubled case only
        // the first two dots are kept.
        for (int i = 0; i < this.imageUris.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            com.bumptech.glide.Glide.with(context).load(this.imageUris.get(i)).placeholder(R.color.appImagePlaceholderColor).into(imageView);
            imageViews.add(imageView);

            ImageView pointView = new ImageView(getContext());
            if (i == 0)
                pointView.setBackgroundResource(R.drawable.icon_point_blue);
            else
                pointView.setBackgroundResource(R.drawable.icon_point_gray);
            pointView.setLayoutParams(params);

            if (isTwoImages) {
                if (i <= 1) {
                    pointViews.add(pointView);
                    pointContainer.addView(pointView);
                }
            } else {
                pointViews.add(pointView);
                pointContainer.addView(pointView);
            }
        }

        viewPager.setFocusable(true);
        viewPager.setAdapter(new ImagePagerAdapter());
        // Removing first keeps repeated calls from registering the same listener twice.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (this.imageUris.size() > 1) {
            try {
                // Start far from position 0 so the user can also swipe backwards
                viewPager.setCurrentItem(imageViews.size() * 100);
                autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.FLASH_NEXT, 3 * 1000);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Runs on the thread that created the view and drives auto-scroll by posting delayed messages
     * to itself.
     */
    private static class AutoScrollHandler extends Handler {

        public static final int FLASH_NEXT = 1;
        public static final int FLASH_ONTOUCH = 2;
        public static final int FLASH_ONTUOCH_DETERMINE = 3;
        public static final int FLASH_ONPAGECHANGE = 4;

        private WeakReference<BannerFlashView> viewRef;
        /**
         * Pager position to advance from; it is replaced by the selected position on each
         * FLASH_ONPAGECHANGE.
         */
        private int currentPage = 0;

        protected AutoScrollHandler(WeakReference<BannerFlashView> viewRef) {
            this.viewRef = viewRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early once the banner has been garbage collected.
            BannerFlashView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Once currentPage has left 0, any queued FLASH_NEXT is dropped first, so the case
            // below replaces it with a new one; a FLASH_ONTOUCH from a drag only drops it, pausing
            // auto-scroll.
            if (view.autoScrollHandler.hasMessages(FLASH_NEXT)) {
                if (currentPage > 0) {
                    view.autoScrollHandler.removeMessages(FLASH_NEXT);
                }
            }
            switch (msg.what) {
                case FLASH_NEXT:
                    // For example, after page 300 was selected, this moves the pager to 301, and a
                    // fresh 3 second timer is queued.
                    ++currentPage;
                    view.viewPager.setCurrentItem(currentPage);
                    view.autoScrollHandler.sendEmptyMessageDelayed(FLASH_NEXT, 3 * 1000);
                    break;
                case FLASH_ONTUOCH_DETERMINE:
                    view.autoScrollHandler.sendEmptyMessageDelayed(FLASH_NEXT, 3 * 1000);
                    break;
                case FLASH_ONPAGECHANGE:
                    // Syncs with manual swipes so the next automatic step continues from the page
                    // the user left on.
                    currentPage = msg.arg1;
                    view.autoScrollHandler.sendEmptyMessageDelayed(FLASH_NEXT, 3 * 1000);
                    break;
                default:
                    break;
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Restarts the 3 second countdown when a swipe or automatic move settles.
                    autoScrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.FLASH_NEXT, 3 * 1000);
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    autoScrollHandler.sendEmptyMessage(AutoScrollHandler.FLASH_ONTOUCH);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reports the position to the handler before recoloring the dots.
            autoScrollHandler.sendMessage(Message.obtain(autoScrollHandler, AutoScrollHandler.FLASH_ONPAGECHANGE, position, 0));
            setImageBackground(position);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages let the modulo in instantiateItem wrap endlessly; a single
            // image gets one fixed page.
            return imageUris.size() > 1 ? Integer.MAX_VALUE : 1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // Maps the huge pager position onto the real views, for example 301 with 3 views gives
            // 1; the second step keeps the index non-negative.
            int pos = position % imageViews.size();
            if (pos < 0) {
                pos = pos + imageViews.size();
            }
            // Map the doubled list back to the index of the original image
            if (isTwoImages) {
                // With a doubled pair (4 views), pos 2 and pos 3 report images 0 and 1.
                realPosition = pos % 2;
            } else {
                realPosition = pos;
            }
            final int clickPosition = realPosition;
            View imageView = imageViews.get(pos);
            imageView.setTag(pos);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(clickPosition);
                    }
                }
            });
            // The same ImageView is reused for every position that maps to it, and a view can have
            // only one parent, so it is detached before being added again.
            ViewParent vp = imageView.getParent();
            if (vp != null) {
                ViewPager parent = (ViewPager) vp;
                parent.removeView(imageView);
            }
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the views themselves, as returned by instantiateItem.
            return arg0 == arg1;
        }
    }


    public interface OnPageClickListener {
        public void onPageClick(int position);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     * Forwards to the inner ViewPager.
     */
    public void setPageTransformer(boolean b, ViewPager.PageTransformer pageTransformer) {
        viewPager.setPageTransformer(b, pageTransformer);
    }
}
