/*
 * Shows a slide-in filter panel over a container view, with a toggle button, the chosen category
 * and a list of selected attribute options. Callers go through show, which puts the data source,
 * the first toggle state and the result callback into static fields before the fragment exists.
 * The fragment reads those fields in onActivityCreated. Views are looked up in onCreateView, then
 * loadData fills them and bindListeners wires them in onActivityCreated, and onDestroy drops the
 * static and list references. Clicks, item taps and loader results go to helper listener objects
 * that each hold this fragment.
 */
package com.branoro.mall.ui.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.datasource.ScreenOutDataSource;
import com.branoro.mall.datasource.ScreenOutLoader;
import com.branoro.mall.datasource.callback.DataCallback;
import com.branoro.mall.datasource.model.ScreenOutResult;
import com.branoro.mall.ui.adapter.CategoryOptionAdapter;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ScreenOutFragment extends BaseFragment {

    private static final String TAG = ScreenOutFragment.class.getSimpleName();

    private TitleBarView titleBar;
    /**
     * Package-private, like several fields below, so the helper listeners built in the constructor
     * can reach it from the same package.
     */
    Button seeHasGoodsButton;
    private Button resetButton;

    private TextView attrNameView;
    TextView attrValueView;

    private View attrLayout;

    private ListView attrListView;

    ScreenOutLoader loader;
    CategoryOptionAdapter optionAdapter;

    List attrs;
    List selectedItems;

    /**
     * Static state shared between show and the single fragment it creates; calling show again
     * before the panel is destroyed overwrites it.
     */
    private static ScreenOutDataSource screenDataSource;
    private static ScreenOutResult selectedData;
    /**
     * Category chosen in the panel. loadData seeds it from the data source, reset sets it to
     * selectedData.category.id, and onDestroy leaves it as it is.
     */
    static int selectedId = 0;
    private static boolean isSelected;
    static ScreenOutCallback callback;

    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnClickListener clickListener;
    private DataCallback loadListener;

    /**
     * Adds rather than replaces, so the screen beneath stays in the container. The same slide
     * animators run for enter, exit and back-stack pops, and addToBackStack lets Back remove the
     * panel.
     */
    private static void showFragment(final Activity activity, final int containerViewId) {
        ScreenOutFragment fragment = new ScreenOutFragment();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fragment_slide_enter, R.animator.fragment_slide_exit,
                R.animator.fragment_slide_enter, R.animator.fragment_slide_exit);
        transaction.add(containerViewId, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * This must be the entry point: loadData uses screenDataSource without a null check, so a
     * fragment created any other way fails in onActivityCreated.
     */
    public static void show(final Activity activity, final int containerViewId,
                            final ScreenOutDataSource dataSource,
                            final boolean isSelected,
                            final ScreenOutCallback callback) {
        ScreenOutFragment.screenDataSource = dataSource;
        ScreenOutFragment.callback = callback;
        ScreenOutFragment.isSelected = isSelected;
        showFragment(activity,containerViewId);
    }

    /**
     * Listeners are created here, before any view exists, so initViews and bindListeners can
     * attach them later.
     */
    public ScreenOutFragment() {
        itemClickListener = new ScreenOutItemClickListener(this);
        clickListener = new ScreenOutClickListener(this);
        loadListener = new ScreenOutLoadListener(this);
    }

    private void initViews(final View rootView) {
        seeHasGoodsButton = (Button) rootView.findViewById(R.id.seeHasGoodsBtn);
        resetButton = (Button) rootView.findViewById(R.id.resetBtn);

        attrNameView = (TextView) rootView.findViewById(R.id.attrNameText);
        attrValueView = (TextView) rootView.findViewById(R.id.attrValueText);

        attrLayout = rootView.findViewById(R.id.vecAttrLayout);

        attrListView = (ListView) rootView.findViewById(R.id.vecAttrList);

        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(R.string.search_order_select);
        titleBar.setLeftButtonText(R.string.cancel);
        titleBar.setLeftButtonVisible(true);

        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonText(R.string.confirm);

        // Taps on outContentView go to the same clickListener that the buttons and the title bar
        // get in bindListeners.
        rootView.findViewById(R.id.outContentView).setOnClickListener(clickListener);
        super.attachTouchListener(rootView);
    }

    private void loadData() {

        attrNameView.setText(getString(R.string.product_classify));

        // A fresh selection list on every load; the clear further down then has nothing to remove.
        selectedItems = new ArrayList();
        selectedData = screenDataSource.getScreenOutResult();
        attrs = selectedData.vecAttrs;
        // The attribute row is hidden when vecAttrs is null or empty, and shown otherwise.
        if (attrs == null || attrs.size() == 0) {
            attrLayout.setVisibility(View.GONE);
        } else {
            attrLayout.setVisibility(View.VISIBLE);
        }
        // Results from the loader are delivered to loadListener.
        loader = new ScreenOutLoader(getActivity(), loadListener);

        optionAdapter =new CategoryOptionAdapter();
        attrListView.setAdapter(optionAdapter);

        seeHasGoodsButton.setSelected(isSelected);
        selectedId = this.screenDataSource.getCategoryId();
        // For an "all categories" source the category name is formatted into search_category_all;
        // otherwise it is shown as is. Both branches need selectedData.category to be non-null.
        if (screenDataSource.isAllCategory()) {
            attrValueView.setText(getString(R.string.search_category_all, selectedData.category.getName()));
        } else {
            attrValueView.setText(selectedData.category.getName());
        }
        selectedItems.clear();
        // A null selectedOptions leaves the adapter with an empty list instead of failing.
        if (selectedData.selectedOptions != null) {
            selectedItems.addAll(selectedData.selectedOptions);
        }
        optionAdapter.setItems(selectedItems);
        optionAdapter.notifyDataSetChanged();

    }

    /**
     * Returns the panel to its unfiltered state without closing it. The toggle goes off, including
     * the static isSelected, the category text is blanked, selectedId goes back to the result's
     * own category id and the options are emptied. It needs loadData to have run first, because it
     * uses selectedData, selectedItems and optionAdapter.
     */
    final void reset() {
        isSelected = false;
        seeHasGoodsButton.setSelected(isSelected);
        attrValueView.setText("");
        selectedId = selectedData.category.id;

        selectedItems.clear();
        optionAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        seeHasGoodsButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);

        attrLayout.setOnClickListener(clickListener);

        attrListView.setOnItemClickListener(itemClickListener);

        titleBar.setOnLeftButtonClickListener(clickListener);
        titleBar.setOnRightButtonClickListener(clickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated comes after onCreateView, so every view found in initViews exists by
        // the time loadData fills it.
        super.onActivityCreated(savedInstanceState);

        loadData();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_screen_out, container, false);
        rootView.setOnTouchListener(new ScreenOutTouchListener(this));
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the static references so the data source and callback are not held after the
        // panel goes. isSelected and selectedId keep their values until the next show or load.
        // A configuration change recreates the panel, so the static state is kept for the new instance.
        final Activity activity = getActivity();
        if (activity == null || !activity.isChangingConfigurations()) {
            screenDataSource = null;
            selectedData = null;
            callback = null;
        }
        attrs = null;
        this.attrs = null;
        this.selectedItems = null;
    }
}
