/*
 * Lists search results: an optional header of category tags at position 0, one row per product,
 * and a single footer row that shows either a loading indicator or a no-more-data notice. When
 * categories are given and type is 1, setData inserts a blank placeholder product at index 0 so
 * that header and product rows share one index space. It then resets the footer through
 * setLoadingState, which notifies the list. getItemViewType picks each row's type from the
 * categories, the product count and the two footer flags, and onBindViewHolder binds by that type.
 */
package com.branoro.mall.product.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductList;
import com.branoro.mall.product.ui.activity.SearchActivity;
import com.branoro.mall.product.ui.detail.ProductItemHolder;
import com.branoro.mall.util2.BitmapUtils;
import com.branoro.mall.util2.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据源适配器
 */
public class SearchProductAdapter extends RecyclerView.Adapter {

    /**
     * In this adapter, only the category tags report clicks through this listener.
     */
    private SearchActivity.ItemClickListener itemClickListener;
    private List<ProductList.Product> products = new ArrayList<ProductList.Product>();
    private List<ProductList.Banner> categories = new ArrayList<ProductList.Banner>();
    private boolean showLoading = false;
    private boolean showNoMore = false;

    @Override
    public int getItemCount() {
        // One footer row follows the products; when both flags are on, loading wins as in
        // getItemViewType.
        int count = products.size();
        if (showLoading) {
            count++;
        } else if (showNoMore) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // The header takes position 0 whenever categories exist. Every other position below
        // products.size() is a product row, and the next position is the footer, with loading
        // taking precedence over no-more.
        if (categories != null && categories.size() > 0 && position == 0) {
            type = 1;
        } else if (position < products.size()) {
            type = 3;
        } else if (showLoading) {
            type = 4;
        } else if (showNoMore) {
            type = 5;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        Context context = parent.getContext();
        if (viewType == 1) {
            View view = View.inflate(context, R.layout.view_item_default_product_header, null);
            holder = new CategoryViewHolder(view, context);
        } else if (viewType == 3) {
            View view = View.inflate(context, R.layout.view_item_search_product, null);
            holder = new ProductItemHolder(view, context);
        } else if (viewType == 4) {
            View view = View.inflate(context, R.layout.layout_loading_more, null);
            holder = new FooterViewHolder(view);
        } else if (viewType == 5) {
            View view = View.inflate(context, R.layout.layout_no_more_data, null);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case 1:
                // products includes the placeholder at index 0, so more than one entry means at
                // least one real product, which turns on the hot-sale title.
                boolean mark = (products != null && products.size() > 1);
                ((CategoryViewHolder) holder).renderTags(categories, mark);
                break;
            case 3:
                ((ProductItemHolder) holder).bind(products.get(position));
                break;
            case 4:
                break;
            case 5:
                break;
        }

    }

    /**
     * 点击接口Listener
     */
    public void setItemClickListener(SearchActivity.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Modifies the caller's list in place: with categories and type 1, a blank product is added at
     * index 0. The list is then kept by reference, and the footer flags are cleared, which also
     * triggers a full refresh.
     */
    public void setData(List<ProductList.Product> data, List<ProductList.Banner> categories, int type) {
        // 分类标签占用列表首位
        if (categories != null && categories.size() > 0 && type == 1) {
            ProductList.Product mockProduct = new ProductList.Product();
            data.add(0, mockProduct);
        }
        products = data;
        this.categories = categories;
        setLoadingState(false, false);
    }

    /**
     * 显示加载更多的Loading框
     */
    public void setLoadingState(boolean isLoading, boolean isLoadOver) {
        // setData calls this with (false, false). notifyDataSetChanged rebinds every row,
        // including the header.
        showLoading = isLoading;
        showNoMore = isLoadOver;
        super.notifyDataSetChanged();
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        private View hotSaleTitle;
        private LinearLayout categoryLayout;
        /**
         * These hold the row width available to tags, the tag padding in dp per side, the total
         * horizontal padding in pixels, and the right margin applied to every tag; the pixel
         * values are set once in bindViews.
         */
        private int maxRowWidth;
        private int tagPadding = 15;
        private int tagSpacing;//两边的padding
        private int tagRightMargin;

        public CategoryViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            bindViews(itemView);
        }

        private TextView createTagView(final ProductList.Banner b, LinearLayout.LayoutParams lp) {
            TextView textView = new TextView(context);
            //设置内容
            textView.setText(b.id);
            //设置样式
            textView.setBackgroundResource(R.drawable.shape_order_category_normal_bg);
            int padding = BitmapUtils.dpToPx(context, tagPadding);
            textView.setPadding(padding, 0, padding, 0);
            textView.setTextSize(12);
            textView.setSingleLine();
            textView.setClickable(true);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(R.color.appTextColor));
            // tagLp is shared by all tags in one render, so this sets the same margin on a single
            // object each time.
            lp.rightMargin = tagRightMargin;
            //设置样式
            textView.setLayoutParams(lp);
            //添加点击事件
            bindTagClick(textView, b);
            return textView;
        }

        private void bindViews(View itemView) {
            categoryLayout = (LinearLayout) itemView.findViewById(R.id.bigCategoryLayout);
            hotSaleTitle = itemView.findViewById(R.id.hotSaleTitleText);
            // Space for one row of tags. For example, a 1080 px screen with 48 px of page padding
            // and a 16 px layout margin leaves 1016 px.
            maxRowWidth = (int) (ScreenUtils.getScreenSize(context)[0] -
                    context.getResources().getDimension(R.dimen.app_page_horizontal_padding) -
                    context.getResources().getDimension(R.dimen.category_layout_margin_right));
            tagSpacing = BitmapUtils.dpToPx(context, tagPadding * 2);
            // Page padding minus the layout margin; with the numbers above, each tag gets a 32 px
            // right margin.
            tagRightMargin = (int) (context.getResources().getDimension(R.dimen.app_page_horizontal_padding) -
                    context.getResources().getDimension(R.dimen.category_layout_margin_right));
        }

        private void bindTagClick(TextView textView, final ProductList.Banner b) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read when the tag is tapped, so setting it after the header
                    // is rendered still takes effect.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(b);
                    }
                }
            });
        }

        public void renderTags(List<ProductList.Banner> categories, boolean isMark) {
            if (isMark) {
                hotSaleTitle.setVisibility(View.VISIBLE);
            } else {
                hotSaleTitle.setVisibility(View.GONE);
            }
            // One LayoutParams object is shared by every row: full row width and an 8 dp bottom
            // margin.
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(maxRowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams tagLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, BitmapUtils.dpToPx(context, 30));
            LinearLayout tagRow = new LinearLayout(context);
            rowParams.bottomMargin = BitmapUtils.dpToPx(context, 8);
            tagRow.setLayoutParams(rowParams);
            tagRow.setOrientation(LinearLayout.HORIZONTAL);
            int remaining = maxRowWidth;
            // Clears the rows of any previous render, since the holder can be rebound.
            categoryLayout.removeAllViews();
            // 按剩余宽度换行排列标签
            for (final ProductList.Banner b : categories) {
                TextView tagView = createTagView(b, tagLp);
                // The estimated width is the text width plus 30 dp of padding plus the right
                // margin. Tags fill a row until one no longer fits, and that tag starts a new row.
                // With 1000 px of room, tags of 400, 400 and 300 px put the first two on row one
                // (200 px left) and the third on row two (700 px left).
                int width = (int) ScreenUtils.measureTextWidth(tagView, b.id) + tagSpacing + tagRightMargin;
                if (width <= remaining) {
                    tagRow.addView(tagView);
                    remaining -= width;
                } else {
                    categoryLayout.addView(tagRow);
                    tagRow = new LinearLayout(context);
                    tagRow.setLayoutParams(rowParams);
                    tagRow.setOrientation(LinearLayout.HORIZONTAL);
                    remaining = maxRowWidth;
                    tagRow.addView(tagView);
                    remaining -= width;
                }
            }
            categoryLayout.addView(tagRow);
        }
    }


    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
