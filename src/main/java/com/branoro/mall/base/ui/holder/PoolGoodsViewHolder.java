/*
 * Holds one RecyclerView row that shows a list of products in a non-scrolling grid backed by a
 * ProductAdapter. The constructor attaches the adapter and the item click listener once; bind then
 * swaps the products, shows or hides the whole row, and keeps the list so a click at position i
 * can look up the product there. Clicks are forwarded to the static HomePageFragment.clickListener
 * when it is set.
 */
package com.branoro.mall.base.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.Product;
import com.branoro.mall.base.ui.adapter.ProductAdapter;
import com.branoro.mall.base.ui.fragment.HomePageFragment;
import com.branoro.mall.base.ui.view.NoScrollingGridView;

import java.util.List;

/**
 * 商品池列表Item
 */
public class PoolGoodsViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = PoolGoodsViewHolder.class.getSimpleName();

    private View layout;
    private NoScrollingGridView gridView;
    private ProductAdapter adapter;
    private Context context;
    private List<Product> goodsList;

    /**
     * viewGroup is the inflated item view; both the outer layout and the grid are looked up inside
     * it.
     */
    public PoolGoodsViewHolder(View viewGroup, Context context) {
        super(viewGroup);
        this.context = context;
        layout = viewGroup.findViewById(R.id.poolGoodsLayout);
        gridView = (NoScrollingGridView) viewGroup.findViewById(R.id.selections_gridview);
        adapter = new ProductAdapter();
        gridView.setAdapter(adapter);
        initItemClickListener();
    }

    /**
     * Sets the grid height to the sum of its row heights (two items per row)
     */
    private void resizeGridHeight(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            // Steps two positions at a time and measures each even-indexed item with unspecified
            // size, so 5 items add the heights of items 0, 2 and 4, one per row.
            for (int ll = 0; ll < listAdapter.getCount(); ll += 2) {
                View listItem = listAdapter.getView(ll, null, gridView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams lprms = gridView.getLayoutParams();
            lprms.height = totalHeight;
            gridView.setLayoutParams(lprms);
        }
    }

    private void initItemClickListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // goodsList is the list from the latest bind, the same list the adapter was given,
                // so i lines up with the item shown.
                Product product = goodsList.get(i);
                // Items with an empty detailUrl cannot be clicked.
                if (!TextUtils.isEmpty(product.detailUrl)) {
                    if (HomePageFragment.clickListener != null) {
                        // The second argument is true when presellActive has text.
                        HomePageFragment.clickListener.onPoolProductClick(product.fiid, !TextUtils.isEmpty(product.presellActive));
                    }
                }
            }
        });
    }

    public void bind(List<Product> products) {
        // An empty list hides the whole row with GONE so it takes no space.
        if (products.size() > 0) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
        adapter.setProducts(products);
        adapter.notifyDataSetChanged();
        // Runs only when the grid has no height yet and the previously bound list was empty;
        // goodsList still holds the old list here because it is replaced on the next line.
        if (gridView.getHeight() == 0 && goodsList != null && goodsList.size() == 0) {
            resizeGridHeight(gridView);
            adapter.notifyDataSetChanged();
        }
        goodsList = products;
    }

}
