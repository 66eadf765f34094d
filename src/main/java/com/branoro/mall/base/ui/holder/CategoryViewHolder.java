/*
 * Fills a non-scrolling grid with category items. On a tap that ClickUtils does not treat as a
 * double click, it passes the tapped item's categoryId to HomePageFragment.clickListener.
 * setCategories hands the list to the CategoryGridAdapter and asks for a new layout. In one case
 * it also sizes the grid's height by hand from measured item heights, and only then keeps the list
 * for the click handler.
 */
package com.branoro.mall.base.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.SimpleItem;
import com.branoro.mall.base.ui.fragment.HomePageFragment;
import com.branoro.mall.base.ui.view.NoScrollingGridView;
import com.branoro.mall.product.ui.adapter.CategoryGridAdapter;
import com.branoro.mall.util2.ClickUtils;

import java.util.List;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

	private static final String TAG = CategoryViewHolder.class.getSimpleName();
	private CategoryGridAdapter adapter;
	private NoScrollingGridView categoryGrid;
	private List<SimpleItem> categories;
	private Context context;

	public CategoryViewHolder(View view, Context context) {
		super(view);
		this.context = context;
		categoryGrid = (NoScrollingGridView) view
				.findViewById(R.id.category_gridview);
		adapter = new CategoryGridAdapter();
		categoryGrid.setAdapter(adapter);
		setListeners();
	}

	/**
	 * 计算Grid子项的总高度
	 */
	private void measureGridHeight(GridView gridView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int visibleItemCount = listAdapter.getCount();
		int totalHeight = 0;
		// Measures one item per row of four (items 0, 4, 8 and so on) and sums their heights; for
		// 10 items it measures items 0, 4 and 8, giving three rows.
		for (int i = 0; i < visibleItemCount; i += 4) {
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 累加每行首项的高度
		}

		// The sum replaces the height in the grid's existing layout params, so the grid is sized
		// to all its rows instead of scrolling.
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}

	private void setListeners() {
		categoryGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads categories at click time, which is the list from the latest
						// setCategories call.
						if (!ClickUtils.isDoubleClick()) {
							HomePageFragment.clickListener
									.onCategoryClick(categories.get(position).categoryId);
						}
					}
				});

	}

	public void setCategories(List<SimpleItem> categories) {
		adapter.setItems(categories);
		adapter.notifyDataSetChanged();
		// A rebind can come while the row is detached, when the grid does not hear the notify.
		categoryGrid.requestLayout();

		// This test sees the list from the previous call, since the field is only replaced below.
		// Manual sizing runs only when the grid has no height yet and the prior list was non-null
		// and empty.
		if (categoryGrid.getHeight() == 0 && this.categories != null
				&& this.categories.size() == 0) {
			measureGridHeight(categoryGrid);
			adapter.notifyDataSetChanged();
		}
		// Assigned last so the check above still sees the old list; from here on the click handler
		// uses this one.
		this.categories = categories;
	}
}
