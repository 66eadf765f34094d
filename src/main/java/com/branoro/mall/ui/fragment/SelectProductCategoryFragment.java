/*
 * Shows a two-level category list (groups holding sub-categories) over a container view and opens
 * the group that holds the category chosen now. Callers use show, which puts the category list,
 * the chosen id and the result listener into static fields before the fragment is added.
 * onCreateView wires the title bar and the outside-tap and touch handlers. onActivityCreated
 * builds the adapter, expands the matching group and binds the back button. Child taps go to a
 * SelectCategoryChildClickListener holding this fragment, and onDestroy clears the static list and
 * listener.
 */
package com.branoro.mall.ui.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.model.ProductCategory;
import com.branoro.mall.datasource.model.ProductSubCategory;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.view.TitleBarView;

import java.util.List;

public class SelectProductCategoryFragment extends BaseFragment {

    private static final String TAG = SelectProductCategoryFragment.class.getSimpleName();

    private ExpandableListView categoryListView;
    private TitleBarView titleBar;

    CategoryListAdapter adapter;
    /**
     * Static state is read by this fragment and by its helper listeners. A second show before this
     * fragment is destroyed replaces it.
     */
    static int selectedCategoryId;
    static List categories;
    static CategorySelectListener listener;

    private ExpandableListView.OnChildClickListener childClickListener;

    public SelectProductCategoryFragment() {
        childClickListener = new SelectCategoryChildClickListener(this);
    }

    /**
     * Pops the top back-stack entry, which is this panel when it was the most recent one added
     * through showFragment.
     */
    public static void back(final Activity activity) {
        activity.getFragmentManager().popBackStack();
    }

    /**
     * Adds the fragment on top of the container with no custom animation, and puts it on the back
     * stack so Back closes it.
     */
    private static void showFragment(final Activity activity, final int containerViewId) {
        SelectProductCategoryFragment fragment = new SelectProductCategoryFragment();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(containerViewId, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * This must be called instead of building the fragment directly, because loadCategories reads
     * categories without a null check.
     */
    public static void show(final Activity activity, final int containerViewId,
                            final List dataSource,
                            final int category,
                            final CategorySelectListener callback) {
        SelectProductCategoryFragment.listener = callback;
        SelectProductCategoryFragment.categories = dataSource;
        SelectProductCategoryFragment.selectedCategoryId = category;
        showFragment(activity, containerViewId);
    }

    private void initViews(final View rootView) {
        categoryListView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(getString(R.string.product_classify));
        titleBar.setLeftButtonText(R.string.cancel);
        titleBar.setLeftButtonVisible(true);

        rootView.findViewById(R.id.outContentView).setOnClickListener(new SelectCategoryOutsideListener(this));
        super.attachTouchListener(rootView);
    }

    private void loadCategories() {
        adapter = new CategoryListAdapter(this, getActivity());

        // Passing null removes the default expand/collapse arrow from each group row.
        categoryListView.setGroupIndicator(null);
        categoryListView.setOnChildClickListener(this.childClickListener);
        categoryListView.setAdapter(adapter);

        // expand the group that contains the selected category
        boolean result = false;
        int position = -1;
        // Looks for the first group holding a sub-category whose id equals selectedCategoryId.
        // With groups [A{1,2}, B{5,7}] and an id of 7, the inner loop matches at j=1 in group 1,
        // result stops the outer loop, and group B opens. Every group's subCategories must be
        // non-null.
        for (int i = 0; i < categories.size(); i++) {
            int subSize = ((ProductCategory)categories.get(i)).subCategories.size();
            for (int j = 0; j < subSize; j++) {
                if (selectedCategoryId == ((ProductSubCategory) ((ProductCategory) categories.get(i)).subCategories.get(j)).id) {
                    result = true;
                    position = i;
                    break;
                }
            }
            if (result) {
                break;
            }
        }
        // position stays -1 when nothing matches, so every group stays collapsed.
        if (position >= 0) {
            categoryListView.expandGroup(position);
        }
    }

    private void bindListeners() {
        titleBar.setOnLeftButtonClickListener(new SelectCategoryBackListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCategories();

        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_select_category_all, container, false);
        rootView.setOnTouchListener(new SelectCategoryTouchListener(this));
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // selectedCategoryId is left as it is; the next show overwrites it.
        super.onDestroy();
        final Activity activity = getActivity();
        if (activity == null || !activity.isChangingConfigurations()) {
            categories = null;
            listener = null;
        }
    }
}
