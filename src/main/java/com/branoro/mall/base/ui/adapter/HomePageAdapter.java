/*
 * Drives the home page RecyclerView as a single column of rows: an optional notice row, a banner
 * row, a category row, the product rows, a pool-goods row and a closing no-more-data row. setData
 * fills the lists owned here and pads items with placeholder ProductViews so that a position,
 * minus the notice offset, indexes items directly; getItemViewType and onBindViewHolder both rely
 * on this. View types are plain ints chosen by position and, for products, by weight. Pool
 * products are stored on their own and pushed into the live pool holder.
 */
package com.branoro.mall.base.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.AffixItem;
import com.branoro.mall.base.datasource.model.Coupon;
import com.branoro.mall.base.datasource.model.Product;
import com.branoro.mall.base.datasource.model.ProductView;
import com.branoro.mall.base.datasource.model.SimpleItem;
import com.branoro.mall.base.ui.fragment.HomePageFragment;
import com.branoro.mall.base.ui.holder.BannerViewHolder;
import com.branoro.mall.base.ui.holder.CategoryViewHolder;
import com.branoro.mall.base.ui.holder.CommentViewHolder;
import com.branoro.mall.base.ui.holder.FlashSaleViewHolder;
import com.branoro.mall.base.ui.holder.PoolGoodsViewHolder;
import com.branoro.mall.base.ui.holder.ProductViewHolder;
import com.branoro.mall.base.ui.view.MallNoticeView;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends RecyclerView.Adapter {

    /**
     * The notice row counts only when this is non-null and isValid() holds; it then shifts every
     * later position by one.
     */
    private Coupon header;
    private final List<ProductView> items = new ArrayList<>();
    private final List<AffixItem> banners = new ArrayList<>();
    private final List<SimpleItem> categories = new ArrayList<>();
    private final List<Product> poolProducts = new ArrayList<>();

    /**
     * Last pool-goods holder created, kept so setPoolProducts can rebind it without a full
     * refresh.
     */
    private PoolGoodsViewHolder poolHolder;

    private boolean hasHeader() {
        return header != null && header.isValid();
    }

    @Override
    public int getItemCount() {
        // The final +1 is the no-more-data row; items already holds three placeholders from
        // setData. Example: no header and 3 products give items size 6 and a count of 7.
        return (hasHeader() ? 1 : 0) + items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Header
        if (hasHeader()) {
            if (position == 0) {
                // Notice
                return 1;
            } else if (position == 1) {
                // Banner
                return 2;
            } else if (position == 2) {
                // Category
                return 3;
            }
        } else {
            if (position == 0) {
                // Banner
                return 2;
            } else if (position == 1) {
                // Category
                return 3;
            }
        }

        // Footer
        if (position == getItemCount() - 2) {
            // This row lines up with the trailing placeholder in items. In the 3-product example,
            // position 5 is the pool row and 6 is the no-more-data row.
            return 4;
        }

        if (position == getItemCount() - 1) {
            return 5;
        }

        // Content
        int newPosition = hasHeader() ? position - 1 : position;
        // Without a header, positions 0 and 1 fall on the two leading placeholders, so product k
        // sits at position k+2 and items index k+2. With a header, subtracting one gives the same
        // mapping.
        ProductView item = items.get(newPosition);
        switch (item.weight) {
            case 0:
            case 1:
                // Flash sale
                return 11;
            case 2:
                // Comment
                return 12;
            case 3:
                // Product
                return 13;
            // An unknown weight returns type 0, which is given an empty holder and is not bound.
            default:
                return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder = null;

        if (viewType == 1) {
            MallNoticeView view = new MallNoticeView(context);
            holder = new NoticeViewHolder(view);
        } else if (viewType == 2) {
            View view = View.inflate(context, R.layout.view_home_page_banner, null);
            holder = new BannerViewHolder(view);
        } else if (viewType == 3) {
            View view = View.inflate(context, R.layout.view_home_page_category, null);
            holder = new CategoryViewHolder(view, context);
        } else if (viewType == 4) {
            View view = View.inflate(context, R.layout.view_home_page_pool_product, null);
            // If this row is created again, the newer holder replaces the remembered one.
            holder = poolHolder = new PoolGoodsViewHolder(view, context);
        } else if (viewType == 11) {
            View view = View.inflate(context, R.layout.view_product_template1, null);
            holder = new FlashSaleViewHolder(view, context);
        } else if (viewType == 12) {
            View view = View.inflate(context, R.layout.view_product_template2, null);
            holder = new CommentViewHolder(view, context);
        } else if (viewType == 13) {
            View view = View.inflate(context, R.layout.view_product_template3, null);
            holder = new ProductViewHolder(view, context);
        } else if (viewType == 5) {
            View view = View.inflate(context, R.layout.layout_no_more_data, null);
            holder = new FooterViewHolder(view);
        } else if (viewType == 0) {
            holder = new FooterViewHolder(new View(context));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the casts below assume the data has not
        // changed since this holder was created without a notify.
        int viewType = getItemViewType(position);

        if (viewType == 1) {
            ((NoticeViewHolder) holder).bindNotice(header);
        } else if (viewType == 2) {
            ((BannerViewHolder) holder).setBanners(banners);
        } else if (viewType == 3) {
            ((CategoryViewHolder) holder).setCategories(categories);
        } else if (viewType == 4) {
            ((PoolGoodsViewHolder) holder).bind(poolProducts);
        } else if (viewType == 11) {
            // Only the notice offset is removed; the leading placeholders already cover the banner
            // and category rows.
            if (hasHeader()) {
                position--;
            }
            ((FlashSaleViewHolder) holder).bind(items.get(position));
        } else if (viewType == 12) {
            if (hasHeader()) {
                position--;
            }
            ((CommentViewHolder) holder).bind(items.get(position));
        } else if (viewType == 13) {
            if (hasHeader()) {
                position--;
            }
            ((ProductViewHolder) holder).bind(items.get(position));
        }
    }

    /**
     * Replaces all row data at once and does not notify observers. The lock serializes setData
     * calls only; no other method takes it.
     */
    public synchronized void setData(Coupon header,
                                     List<ProductView> itemList,
                                     List<AffixItem> bannerList,
                                     List<SimpleItem> categoryList) {
        // Header
        this.header = header;

        // Items
        items.clear();
        if (itemList != null && !itemList.isEmpty()) {
            items.addAll(itemList);
        }

        // Banners
        banners.clear();
        if (bannerList != null && !bannerList.isEmpty()) {
            banners.addAll(bannerList);
        }

        // Categories
        categories.clear();
        if (categoryList != null && !categoryList.isEmpty()) {
            categories.addAll(categoryList);
        }

        // Ghost
        items.add(0, new ProductView());
        items.add(0, new ProductView());
        items.add(new ProductView());
    }

    /**
     * Works before or after the pool row exists: the list is kept for a later bind, and an
     * existing holder is rebound at once.
     */
    public void setPoolProducts(List<Product> products) {
        poolProducts.clear();
        if (products != null && !products.isEmpty()) {
            poolProducts.addAll(products);
        }

        if (poolHolder != null) {
            poolHolder.bind(poolProducts);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    private class NoticeViewHolder extends RecyclerView.ViewHolder {

        public NoticeViewHolder(View view) {
            super(view);
        }

        public void bindNotice(final Coupon coupon) {
            // Bind data
            MallNoticeView view = (MallNoticeView) itemView;
            view.setNoticeText(coupon.code, coupon.description);

            // View clicked
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static listener is read at click time, so one set after binding still
                    // receives clicks.
                    if (HomePageFragment.clickListener != null) {
                        HomePageFragment.clickListener.onBannerClick(coupon);
                    }
                }
            });
        }
    }
}
