/*
 * Shows a two-pane category browser: a left list of categories and a right pager, with swiping
 * disabled, whose pages render the selected category. A CategoryTask fetches the categories. Its
 * listener fills the left adapter, selects the first entry and binds it to the current content
 * page, or shows the empty view on failure or an empty result. List clicks and selectCategory
 * rebind the same page. The task is started in onActivityCreated, and again from the reload button
 * and from onResume when the list is still empty or the last good load is twelve hours old.
 */
package com.branoro.mall.product.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.CategoryData;
import com.branoro.mall.base.datasource.CategoryTask;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.tracking.StatisticManager;
import com.branoro.mall.base.ui.adapter.CategoryLeftAdapter;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.common.CategoryContentType;
import com.branoro.mall.base.ui.utils.FragmentPagerAdapter;
import com.branoro.mall.base.ui.view.NoScrollViewPager;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.util2.ClickUtils;
import com.branoro.mall.util2.ToastUtils;
import com.branoro.mall.product.ui.activity.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment
{
    private TitleBarView titleBar;
    private View emptyView;
    private Button reloadButton;

    private ListView categoryListView;
    private CategoryLeftAdapter leftMenuAdapter;
    /**
     * Replaced by the task's list on each successful load; onResume treats an empty list as never
     * loaded.
     */
    private List<CategoryData> categories = new ArrayList<>();

    private NoScrollViewPager contentPager;
    private CategoryPagerAdapter pagerAdapter;
    private CategoryType1Fragment type1Fragment;
    /**
     * Content pages shown by the pager, indexed by pager position; each entry must also be a
     * Fragment because the pager adapter casts it. initViews adds exactly one entry, so the pager
     * has a single page.
     */
    private List<CategoryContentType> contentTypes = new ArrayList<>();

    private CategoryTask categoryDataSource;
    /**
     * Wall-clock time of the last load that returned at least one category; 0 means none yet,
     * which turns off the staleness check in onResume.
     */
    private long lastLoadTime;

    private DataSourceListener categoryListener = new DataSourceListener(){
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType t)
        {
            // Only category-task results are handled; any other data source passed here is
            // ignored.
            if (dataSource instanceof CategoryTask)
            {
                if (!dataSource.hasError())
                {
                    categories = categoryDataSource.getCategories();

                    if (categories.size() > 0)
                    {
                        hideEmptyView();
                        leftMenuAdapter.setCategories(categories);
                        // Each successful load resets the highlight to the first category,
                        // whatever was selected before.
                        leftMenuAdapter.setSelectedPosition(0);
                        leftMenuAdapter.notifyDataSetChanged();

                        CategoryData selectedCategory = categories.get(0);
                        // Binds to whichever page the pager shows; with the single page added in
                        // initViews this is index 0.
                        CategoryContentType content = contentTypes.get(contentPager.getCurrentItem());
                        if (content != null && selectedCategory != null)
                        {
                            content.bindCategory(selectedCategory);
                        }

                        // Set only here, so failed or empty loads do not restart the twelve-hour
                        // refresh clock.
                        lastLoadTime = System.currentTimeMillis();
                    }
                    else
                    {
                        showEmptyView();
                    }
                }
                else
                {
                    showEmptyView();
                }
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType t, int phrase)
        {
            // The phrase is a string resource id shown as a toast; the empty view is left alone
            // here and is handled in onDataChanged.
            ToastUtils.showCustomToastRes(getActivity(), phrase);
        }
    };

    private void initViews(View fragmentView)
    {
        titleBar = (TitleBarView) fragmentView.findViewById(R.id.viewTitleBar);
        titleBar.setLeftButtonVisible(false);
        titleBar.setRightButtonVisible(true);
        titleBar.setTitleText(R.string.category);
        titleBar.setRightButtonIcon(R.drawable.drawable_button_search);
        titleBar.setOnRightButtonClickListener(searchClickListener);

        emptyView = fragmentView.findViewById(R.id.category_no_data);
        reloadButton = (Button) fragmentView.findViewById(R.id.no_data_reload);

        leftMenuAdapter = new CategoryLeftAdapter(getActivity(), categories);
        categoryListView = (ListView) fragmentView.findViewById(R.id.category_left_menus);
        categoryListView.setAdapter(leftMenuAdapter);
        categoryListView.setOnItemClickListener(new CategoryItemClickListener());

        type1Fragment = new CategoryType1Fragment();
        contentTypes.add(type1Fragment);

        // Pages are attached through the host activity's fragment manager.
        pagerAdapter = new CategoryPagerAdapter(getActivity().getFragmentManager());
        contentPager = (NoScrollViewPager) fragmentView.findViewById(R.id.category_right_content);
        // Swiping is off, so the visible page changes only through code.
        contentPager.setNoScroll(true);
        contentPager.setAdapter(pagerAdapter);
        contentPager.setCurrentItem(0);

        reloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The empty view is hidden before the request; onDataChanged shows it again if the
                // reload fails or returns no categories.
                hideEmptyView();
                // The task may not exist yet if the button is pressed before onActivityCreated has
                // run.
                if (categoryDataSource == null)
                {
                    categoryDataSource = new CategoryTask(getActivity(), categoryListener);
                }
                categoryDataSource.load(BaseDataSource.LoadType.LocalAndNetwork);
            }
        });
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Repeated taps caught by ClickUtils are dropped, so only one search screen is
            // started.
            if (!ClickUtils.isDoubleClick())
            {
                SearchActivity.startCategory(getActivity(), 0);
            }
        }
    };

    private void showEmptyView()
    {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView()
    {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Highlights the category with the given id in the left list and binds that category to the
     * current content page.
     */
    public void selectCategory(int categoryId)
    {
        int i = leftMenuAdapter.getPositionById(categoryId);
        leftMenuAdapter.setSelectedPosition(i);
        leftMenuAdapter.notifyDataSetChanged();

        // For position 4 and beyond the list is scrolled to that row; the first four rows are left
        // where they are.
        if (i > 3)
        {
            categoryListView.setSelection(i);
        }

        CategoryData categoryData = leftMenuAdapter.getCategory(i);
        contentTypes.get(contentPager.getCurrentItem()).bindCategory(categoryData);
    }

    private class CategoryItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            CategoryData categoryData = leftMenuAdapter.getCategory(position);

            leftMenuAdapter.setSelectedPosition(position);
            leftMenuAdapter.notifyDataSetChanged();
            contentTypes.get(contentPager.getCurrentItem()).bindCategory(categoryData);

            StatisticManager.logEventWithLong(CategoryFragment.class, "SEARCH_CLASSIFY_CATEGORY", categoryData.id);
        }
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter
    {
        public CategoryPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int i)
        {
            // The cast is needed because the list holds CategoryContentType; an entry that is not
            // a Fragment throws ClassCastException here.
            return (Fragment)contentTypes.get(i);
        }

        @Override
        public int getCount()
        {
            return contentTypes.size();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView in the fragment lifecycle, so the adapter, pager and empty view
        // used by the listener already exist when results arrive.
        categoryDataSource = new CategoryTask(getActivity(), categoryListener);
        categoryDataSource.load(BaseDataSource.LoadType.LocalAndNetwork);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_category, container, false);
        initViews(fragmentView);

        return fragmentView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // An empty list means no successful load yet, so a network load is requested; on the first
        // resume this follows the load started in onActivityCreated.
        if (categories.size() == 0)
        {
            if (categoryDataSource == null)
            {
                categoryDataSource = new CategoryTask(getActivity(), categoryListener);
            }
            categoryDataSource.load(BaseDataSource.LoadType.Network);
        }

        long now = System.currentTimeMillis();
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, twelve hours; lastLoadTime > 0 skips this until one
        // load has succeeded. Example: last load at time T, a resume at T + 43,200,000 ms reloads,
        // one millisecond earlier does not.
        if (lastLoadTime > 0 && (now - lastLoadTime) >= 12 * 60 * 60 * 1000)
        {
            if (categoryDataSource == null)
            {
                categoryDataSource = new CategoryTask(getActivity(), categoryListener);
            }
            categoryDataSource.load(BaseDataSource.LoadType.Network);
        }
    }
}
