/*
 * Shows product categories as a left-hand menu, with the selected category's content on a
 * right-hand pager that holds one content fragment. The view is built in onCreateView, and the
 * data source is created and loaded in onActivityCreated; results go to a callback object that
 * holds this fragment. onResume reloads from the network when the menu list is still empty or when
 * the last recorded refresh is at least twelve hours old. selectCategory highlights a menu entry
 * and passes its category to the current page.
 */
package com.branoro.mall.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.CategoryDataSource;
import com.branoro.mall.datasource.base.DataCallback;
import com.branoro.mall.datasource.base.LoadType;
import com.branoro.mall.datasource.model.CategoryItem;
import com.branoro.mall.ui.adapter.CategoryLeftAdapter;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.common.CategoryContentType;
import com.branoro.mall.ui.view.NoScrollViewPager;
import com.branoro.mall.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品分类 Fragment
 */
public class CategoryFragment extends BaseFragment {
    private TitleBarView titleBar;

    private View emptyView;
    private Button reloadButton;

    List leftItems = new ArrayList();// 导航菜单
    CategoryLeftAdapter leftAdapter;// 导航菜单适配器
    private ListView leftMenu;// 导航菜单

    private CategoryType1Fragment type1Fragment;
    private CategoryPagerAdapter pagerAdapter;
    NoScrollViewPager rightPager;

    CategoryDataSource dataSource;
    /**
     * Zero means no refresh time has been recorded, and onResume then skips the twelve-hour check.
     */
    long lastRefreshTime;// 上次刷新时间

    // 二级导航
    List pages = new ArrayList();

    // 数据源回调
    DataCallback dataListener = new CategoryDataListener(this);

    final void showEmptyView() {
        this.emptyView.setVisibility(View.VISIBLE);
    }

    final void hideEmptyView() {
        this.emptyView.setVisibility(View.GONE);
    }

    private void initViews(View rootView) {
        this.titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        this.titleBar.setLeftButtonVisible(false);
        this.titleBar.setRightButtonVisible(true);
        this.titleBar.setTitleText(R.string.category);
        this.titleBar.setRightButtonIcon(R.drawable.drawable_button_search);
        this.titleBar.setOnRightButtonClickListener(this.searchClickListener);

        this.emptyView = rootView.findViewById(R.id.category_no_data);
        this.reloadButton = (Button) rootView.findViewById(R.id.no_data_reload);

        leftAdapter = new CategoryLeftAdapter(getActivity(), leftItems);
        leftMenu = (ListView) rootView.findViewById(R.id.category_left_menus);
        leftMenu.setAdapter(leftAdapter);
        leftMenu.setOnItemClickListener(new CategoryItemClickListener(this));

        type1Fragment = new CategoryType1Fragment();
        // Cleared first so that a recreated view still leaves exactly one content page in the
        // list.
        pages.clear();
        pages.add(type1Fragment);

        pagerAdapter = new CategoryPagerAdapter(this, getActivity().getFragmentManager());
        rightPager = (NoScrollViewPager) rootView.findViewById(R.id.category_right_content);
        rightPager.setNoScroll(true);
        rightPager.setAdapter(pagerAdapter);
        rightPager.setCurrentItem(0);

        reloadButton.setOnClickListener(new ReloadClickListener(this));
    }

    // 展现某一个分类的内容
    public void selectCategory(int groupId) {
        int position = leftAdapter.getPositionOf(groupId);
        leftAdapter.setSelectedPosition(position);
        leftAdapter.notifyDataSetChanged();

        // The list jumps to the entry only when it is past index 3; e.g. position 2 keeps the
        // current scroll, while position 6 moves entry 6 to the top.
        if (position > 3) {
            leftMenu.setSelection(position);
        }

        CategoryItem item = leftAdapter.getCategory(position);
        // pages holds only the type-1 fragment and the pager is set to item 0, so this binds the
        // category into that fragment.
        CategoryContentType contentType = (CategoryContentType) pages.get(rightPager
                .getCurrentItem());
        contentType.bindCategory(item);
    }

    // 搜索栏点击事件
    private View.OnClickListener searchClickListener = new SearchClickListener(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dataSource = new CategoryDataSource(getActivity(), dataListener);
        // 设置数据来源方式.本地 or 网络 or 本地+网络
        dataSource.load(LoadType.LocalAndNetwork);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no menu items a network load is requested, creating the data source here if it is
        // still null.
        if (this.leftItems.size() == 0) {
            if (dataSource == null) {
                dataSource = new CategoryDataSource(getActivity(), dataListener);
            }
            dataSource.load(LoadType.Network);
        }

        long nowMillis = System.currentTimeMillis();
        if (lastRefreshTime > 0) {
            long offset = nowMillis - lastRefreshTime;
            // 3600000 * 12 is 43,200,000 ms, twelve hours, which still fits in an int; e.g. a
            // refresh 13 hours ago triggers a network load, while one 11 hours ago does not.
            if (offset >= 3600000 * 12) {
                if (dataSource == null) {
                    dataSource = new CategoryDataSource(getActivity(), dataListener);
                }
                dataSource.load(LoadType.Network);
            }
        }
    }
}
