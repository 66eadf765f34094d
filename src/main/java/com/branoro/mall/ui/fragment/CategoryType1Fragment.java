/*
 * Displays one category as a banner image, a grid of entries and a list of hot items inside a
 * scroll view. bindCategory may be called before or after onCreateView: it stores the category and
 * swaps the item lists, touching views only when they exist. onCreateView then applies the stored
 * category's hot-list visibility and banner. The grid and hot-list adapters are built with this
 * fragment and are invalidated after each bind.
 */
package com.branoro.mall.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.model.BannerItem;
import com.branoro.mall.datasource.model.CategoryItem;
import com.branoro.mall.datasource.model.PlaceholderItem;
import com.branoro.mall.ui.common.CategoryContentType;
import com.branoro.mall.ui.view.FixedRatioImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 分类页面
 */
public class CategoryType1Fragment extends CategoryContentType {
    CategoryItem category;

    private ScrollView scrollView;
    private FixedRatioImageView bannerView;

    private GridView gridView;
    /**
     * Package-private, like hotOnesItems, so classes in this package such as the adapters built
     * with this fragment can reach the lists; bindCategory replaces these references on each call.
     */
    List gridItems = new ArrayList();
    private CategoryGridAdapter gridAdapter;

    private LinearLayout hotOnesContent;
    private ListView hotOnesList;
    List hotOnesItems = new ArrayList();
    private CategoryHotOnesAdapter hotOnesAdapter;

    private void showBanner(BannerItem item) {
        if (bannerView != null) {
            // The banner shows only when the current time is inside its sale period and it has an
            // image URL; otherwise it is hidden with GONE.
            if (isInSalePeriod(item.startTime, item.endTime) && !TextUtils.isEmpty(item.imageUrl)) {
                bannerView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(this)
                        .load(item.imageUrl)
                        .placeholder(R.color.transparent)
                        .error(R.color.transparent)
                        .into(bannerView);
                bannerView.setOnClickListener(new BannerClickListener(this, item));
            } else {
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends placeholder items with id -1 and code "-1" until the size is a multiple of three;
     * e.g. 7 items get 2 placeholders to make 9, while 0 or 6 items get none. The list is changed
     * in place.
     */
    private void padToMultipleOfThree(List result) {
        while (result.size() % 3 != 0) {
            PlaceholderItem item = new PlaceholderItem();
            item.id = -1;
            item.code = "-1";
            result.add(item);
        }
    }

    private boolean isInSalePeriod(String startTimeStr, String endTimeStr) {
        boolean isInSalePeriod = false;
        if (!TextUtils.isEmpty(startTimeStr) && !TextUtils.isEmpty(endTimeStr)) {
            // Both times are parsed with a two-digit-year pattern in the device's default locale
            // and time zone.
            SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.getDefault
                    ());
            long nowTime = System.currentTimeMillis();
            try {
                long startTime = format.parse(startTimeStr).getTime();
                long endTime = format.parse(endTimeStr).getTime();
                // Both bounds are exclusive; a missing time or a string that fails to parse leaves
                // the result false, so the banner stays hidden.
                if (startTime < nowTime && endTime > nowTime) {
                    isInSalePeriod = true;
                }
            } catch (ParseException ignore) {
            }
        }
        return isInSalePeriod;
    }

    @Override
    public void bindCategory(CategoryItem item) {
        this.category = item;
        if (category != null) {
            if (category.gridItems != null) {
                // Padding changes the category's own list, so binding the same category again adds
                // nothing because its size is already a multiple of three.
                padToMultipleOfThree(category.gridItems);
                this.gridItems = category.gridItems;
            } else {
                // With no grid items a new empty list is used, so the adapter sees an empty list.
                this.gridItems = new ArrayList();
            }

            if (category.hotOnes != null) {
                this.hotOnesItems = category.hotOnes;
            } else {
                this.hotOnesItems = new ArrayList();
            }

            // The null checks cover a bind that arrives before onCreateView has created the
            // adapters and views; onCreateView applies the state later.
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetInvalidated();
            }

            if (hotOnesAdapter != null) {
                hotOnesAdapter.notifyDataSetInvalidated();
            }

            if (hotOnesContent != null) {
                if (hotOnesItems.size() == 0) {
                    hotOnesContent.setVisibility(View.GONE);
                } else {
                    hotOnesContent.setVisibility(View.VISIBLE);
                }
            }

            showBanner(category.banner);

            if (scrollView != null) {
                // Each bind returns the scroll view to the top, so a newly selected category is
                // shown from its start.
                scrollView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_type1, container, false);

        this.scrollView = (ScrollView) view.findViewById(R.id.category_type1_scrollview);
        this.bannerView = (FixedRatioImageView) view.findViewById(R.id.viewCategoryBanner);
        this.bannerView.setRatio(0.312F);

        this.gridView = (GridView) view.findViewById(R.id.category_type1_grid);
        this.gridAdapter = new CategoryGridAdapter(this);
        this.gridView.setAdapter(this.gridAdapter);
        this.gridView.setOnItemClickListener(new GridItemClickListener(this));

        this.hotOnesContent = (LinearLayout) view.findViewById(R.id.category_hotones_content);
        this.hotOnesList = (ListView) view.findViewById(R.id.category_hotones_list);
        this.hotOnesAdapter = new CategoryHotOnesAdapter(this);
        this.hotOnesList.setAdapter(this.hotOnesAdapter);
        this.hotOnesList.setOnItemClickListener(new HotOnesItemClickListener(this));

        // Repeats bindCategory's hot-list visibility rule for a category bound before the view
        // existed; with nothing bound the list is empty and the section is hidden.
        if (this.hotOnesItems.size() == 0) {
            this.hotOnesContent.setVisibility(View.GONE);
        } else {
            this.hotOnesContent.setVisibility(View.VISIBLE);
        }

        if (this.category != null) {
            showBanner(this.category.banner);
        }

        return view;
    }
}
