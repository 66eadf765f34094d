/*
 * Runs the mall home page: a pull-to-refresh frame around a vertical RecyclerView fed by a
 * HomeAdapter, backed by five data sources that all report to one shared callback object built
 * with this fragment. Views are created in onCreateView and the sources in onActivityCreated,
 * which also starts a network count load and publishes a handler in the static current field until
 * onDestroy. loadWithType then starts the page and banner loads. A result for request code 1
 * reloads the current item, and resuming while logged out clears each item's active flag.
 */
package com.branoro.mall.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.datasource.BannerDataSource;
import com.branoro.mall.datasource.CountDataSource;
import com.branoro.mall.datasource.FloorDataSource;
import com.branoro.mall.datasource.PageDataSource;
import com.branoro.mall.datasource.ProductDataSource;
import com.branoro.mall.datasource.ReloadDataSource;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.datasource.model.HomeData;
import com.branoro.mall.datasource.model.PageItem;
import com.branoro.mall.ui.activity.MainFragmentListener;
import com.branoro.mall.ui.adapter.HomeAdapter;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.view.TitleBarView;
import com.branoro.user.UserManager;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 商城首页页面
 */
public class HomePageFragment extends BaseFragment {
    /// Header: Views
    PtrFrameLayout refreshLayout;
    private View rootView;
    ///

    /// Header: Data Source
    BannerDataSource bannerSource;
    PageDataSource pageSource;
    ProductDataSource productSource;
    FloorDataSource floorSource;
    CountDataSource countSource;

    HomeAdapter homeAdapter;
    HomeData homeData;

    PageItem currentItem;
    /**
     * Set by the hosting activity through setActivityCallback; onActivityResult calls it only when
     * it is non-null.
     */
    MainFragmentListener activityCallback;

    private final int startPage = 1;
    List itemList = new ArrayList();
    List itemsHolder = new ArrayList();
    ///

    /// 监听器

    // 数据源回调
    DataCallback dataCallback = new HomeDataCallback(this);

    JsHandler jsHandler = new HomeJsHandler(this);

    private PtrHandler refreshHandler = new HomeRefreshHandler(this);
    /// 点击事件

    // 搜索栏点击事件
    private View.OnClickListener searchClickListener = new HomeSearchClickListener(this);

    // 当前页对外接口
    public static HomeCurrentHandler current;

    private static final String TAG = HomePageFragment.class.getSimpleName();

    public static boolean refreshPending = false;

    ///

    private void initViews() {
        TitleBarView titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setLeftButtonVisible(false);
        titleBar.setRightButtonVisible(true);
        titleBar.setTitleText("");
        titleBar.setRightButtonIcon(R.drawable.drawable_button_search);
        titleBar.setOnRightButtonClickListener(this.searchClickListener);

        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.viewRefreshLayout);
        // False means the refresh is triggered when the finger is released past the threshold, not
        // as soon as the threshold is reached.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(refreshHandler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        this.homeAdapter = new HomeAdapter();
        RecyclerView myHomeLayout = (RecyclerView) rootView.findViewById(R.id.viewHomepage);
        myHomeLayout.setLayoutManager(layoutManager);
        myHomeLayout.setAdapter(this.homeAdapter);
        myHomeLayout.setOnTouchListener(new HomeTouchListener(this));
    }


    // 数据源初始化
    private void initDataSources() {
        Activity context = getActivity();
        bannerSource = new BannerDataSource(context, dataCallback);
        floorSource = new FloorDataSource(context, dataCallback);
        productSource = new ProductDataSource(context, 20, dataCallback);
        pageSource = new PageDataSource(context, dataCallback);
        countSource = new CountDataSource(context, dataCallback);

        // Only the count source is loaded here; the page and banner sources load when loadWithType
        // is called.
        countSource.load(LoadType.Network);

        // Exposed statically so code outside this fragment can reach it; onDestroy resets it to
        // null, so readers must check for null.
        current = new HomeCurrentHandlerImpl(this);
    }

    // API: 开始获取 banner 和 page
    public void loadWithType(LoadType type) {
        // Both sources are null until onActivityCreated has run, so an earlier call does nothing.
        if (pageSource != null) {
            pageSource.load(type);
        }
        if (bannerSource != null) {
            bannerSource.load(type);
        }
    }

    public void setActivityCallback(MainFragmentListener listener) {
        this.activityCallback = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDataSources();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 reloads the current item with its active flag toggled; currentItem
            // is null when this fragment was recreated while the login was open.
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    if (currentItem != null) {
                        ReloadDataSource source = new ReloadDataSource(getActivity(), dataCallback);
                        // Requests the opposite of the item's current active state for its id,
                        // passing the item along.
                        source.setRequest(currentItem.id, !currentItem.active, currentItem);
                        source.load(LoadType.Network);
                    }
                    // The host activity is told of the OK result even when there was no current
                    // item to reload.
                    if (activityCallback != null) {
                        activityCallback.onResultOk();
                    }
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static handler built with this fragment so the class no longer refers to it
        // after destruction, and drops the current item.
        current = null;
        currentItem = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 未登录时重置各项状态并刷新列表
        if (!UserManager.isLoggedIn()) {
            // Each item in itemList loses its active flag, and then the adapter is asked to
            // refresh its items.
            Iterator iterator = this.itemList.iterator();
            while (iterator.hasNext()) {
                PageItem item = (PageItem) iterator.next();
                item.active = false;
            }
            if (homeAdapter != null) {
                homeAdapter.refreshItems();
            }
        }
    }
}
