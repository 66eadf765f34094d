/*
 * Image-and-text detail tab: a ListView whose adapter, a SendClickHandler built with this
 * fragment, has a loading state switched from outside. setProduct stores the product and turns
 * loading off. If no product was set by onActivityCreated, it is looked up in the host
 * ProductDetailsActivity's product map by the activity's product id. refreshAdapter redraws the
 * list only after setRefreshEnabled(true).
 */
package com.branoro.mall.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.branoro.mall.R;
import com.branoro.mall.ui.activity.ProductDetailsActivity;
import com.branoro.mall.ui.common.BaseFragment;

/**
 * 图文详情Fragment
 *
 */
public class ProductDetailFragment extends BaseFragment {
    private static final String TAG = ProductDetailFragment.class.getSimpleName();

    private ListView picListView;
    private SendClickHandler adapter;
    com.branoro.mall.datasource.model.Product product;
    private boolean refreshEnabled = false;

    private void initViews(View rootView) {
        picListView = (ListView)rootView.findViewById(R.id.product_detail_pic);

        adapter = new SendClickHandler(ProductDetailFragment.this);
        picListView.setAdapter(adapter);
    }

    public void showLoading(){
        if(adapter != null){
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
        }
    }

    public void setProduct(com.branoro.mall.datasource.model.Product product){
        this.product = product;
        if(adapter != null){
            // Only the flag is cleared; the list is redrawn later by refreshAdapter, and only if
            // refreshing is enabled.
            adapter.setLoading(false);
        }
    }

    public void setRefreshEnabled(boolean flag){
        refreshEnabled = flag;
    }

    public void refreshAdapter(){
        if(refreshEnabled && adapter != null){
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isAdapterLoading(){
        // Reports false before onCreateView has created the adapter.
        return adapter != null ? adapter.isLoading() : false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run by now, so adapter is normally set.
        if(product == null){
            // 若商品详情未设置，从Activity中获取
            com.branoro.mall.datasource.model.ProductDetail productDataHolder = ((ProductDetailsActivity)getActivity()).getProductDataHolder();
            if(productDataHolder != null) {
                long productId = ((ProductDetailsActivity)getActivity()).getProductId();
                // A missing map entry leaves product null, yet loading is still switched off
                // below.
                product = (com.branoro.mall.datasource.model.Product) productDataHolder.productMap.get(productId);

                if(adapter != null){
                    adapter.setLoading(false);
                }
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail_pic, container, false);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
