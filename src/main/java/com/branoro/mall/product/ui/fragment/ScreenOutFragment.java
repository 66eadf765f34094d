/*
 * Shows a product search filter panel that slides in over a container, with an "only in stock"
 * toggle, a product category row and a list of attribute groups. open() stores the search manager,
 * the starting stock flag and a confirm callback in static fields, then attach() adds a fresh
 * instance to the back stack. onCreateView binds the views, and onActivityCreated fills them from
 * the manager's product list before wiring listeners. Picking a category opens
 * SelectProductCategoryFragment and reloads the attributes through AttrListLoader. Tapping an
 * attribute group opens SelectVecAttrOptionFragment, which hands back selection flags. Confirm
 * pops the panel and passes the stock state, category id and attribute list to the callback.
 */
package com.branoro.mall.product.ui.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductList;
import com.branoro.mall.base.datasource.model.ProductSpec;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.TitleBarView;
import com.branoro.mall.product.detail.SearchNavAttrLoader;
import com.branoro.mall.product.detail.SearchDataManager;
import com.branoro.mall.product.ui.adapter.ProductAttrAdapter;
import com.branoro.mall.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：搜索商品界面筛选fragment
 */
public class ScreenOutFragment extends BaseFragment {

    private static final String TAG = ScreenOutFragment.class.getSimpleName();

    /**
     * Static so that open() can set these before the instance exists, and loadData can read them
     * afterwards. Only one panel's state is held at a time, and onDestroy clears most of them.
     */
    private static SearchDataManager searchManager;
    private static ProductList productList; //父列表ProductList 获取产品分类的section
    private static ConfirmListener confirmListener;
    private static boolean hasGoodsSelected;
    /**
     * Starts at 0 and is overwritten by loadData from the search manager, by a category pick, and
     * by reset with the list's root category id.
     */
    private static int selectedCategoryId = 0; //产品分类当前选中的id

    private TitleBarView titleBar;
    private Button hasGoodsButton; //只看有货
    private Button resetButton; //重置
    private TextView attrNameView; //产品分类
    private TextView attrValueView; //选中的产品分类
    private View vecAttrLayout; //产品分类容器
    private ListView vecAttrList; //产品属性list
    private ProductAttrAdapter filterAdapter; //可变属性list的adapter
    /**
     * The adapter is given this same list object in loadData, so the in-place clear and addAll
     * calls elsewhere show up after notifyDataSetChanged.
     */
    private List<ProductSpec.SpecGroup> attrList; //可变属性数据集
    private List<ProductList.CategorySection> categoryGroups; //商品分类的数据对象
    private SearchNavAttrLoader attrLoader; //可变属性的loader

    //item单击，弹框选择产品属性
    private AdapterView.OnItemClickListener attrItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Positions at or past the end of attrList are ignored, so a tap on a row with no
            // matching group does nothing.
            if (position < attrList.size()){
                //popup产品属性选择界面
                SelectVecAttrOptionFragment.open(getActivity(), R.id.bodyLayout,
                        attrList.get(position).name, attrList.get(position).values,
                        attrList.get(position).selectedFlags, new SelectVecAttrOptionFragment.OptionConfirmListener() {
                            @Override
                            public void onConfirm(boolean[] newSelected) {
                                // Stores the flags the option picker returned on the tapped group
                                // and redraws, so the row reflects the new choices.
                                attrList.get(position).selectedFlags = newSelected;
                                filterAdapter.notifyDataSetChanged();
                            }
                        }
                );
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.viewLeftButton: //左上角cancel按钮
                    getActivity().getFragmentManager().popBackStack();
                    break;

                // popBackStack only queues the pop, so the button and list read below still hold
                // this panel's values when the callback runs.
                case R.id.viewRightButton: //右上角confirm按钮
                    getActivity().getFragmentManager().popBackStack();
                    if (confirmListener != null){
                        // Confirm reads the button's selected state, not the static
                        // hasGoodsSelected, so toggles made on this panel are what the caller
                        // receives.
                        confirmListener.onConfirm(hasGoodsButton.isSelected(), selectedCategoryId, attrList);
                    }
                    break;

                case R.id.outContentView: //屏幕空白处
                    getActivity().getFragmentManager().popBackStack();
                    break;

                case R.id.resetBtn: //重置按钮
                    reset();
                    break;

                // The stock filter lives only in the button's selected state; each click flips it.
                case R.id.seeHasGoodsBtn: //只看有货按钮
                    if (hasGoodsButton.isSelected()){
                        hasGoodsButton.setSelected(false);
                    }else {
                        hasGoodsButton.setSelected(true);
                    }
                    break;

                case R.id.vecAttrLayout: //点击进入产品分类
                    // The current id is passed so the picker can expand and tick the matching
                    // category.
                    SelectProductCategoryFragment.open(getActivity(), R.id.bodyLayout, categoryGroups, selectedCategoryId, new SelectProductCategoryFragment.CategorySelectListener() {
                        @Override
                        public void onSelected(int categoryId, String categoryName) {
                            selectedCategoryId = categoryId;
                            attrValueView.setText(categoryName);

                            //重新查询类目筛选列表
                            attrLoader.setCategoryId(selectedCategoryId);
                            attrLoader.load(BaseDataSource.LoadType.Network);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Finds the views and sets up the title bar with cancel and confirm buttons. A tap on the area
     * outside the content (outContentView) goes through clickListener, which pops the panel.
     */
    private void bindViews(View rootView) {
        hasGoodsButton = (Button) rootView.findViewById(R.id.seeHasGoodsBtn);
        resetButton = (Button) rootView.findViewById(R.id.resetBtn);
        attrNameView = (TextView) rootView.findViewById(R.id.attrNameText);
        attrValueView = (TextView) rootView.findViewById(R.id.attrValueText);
        vecAttrLayout = rootView.findViewById(R.id.vecAttrLayout);
        vecAttrList = (ListView) rootView.findViewById(R.id.vecAttrList);
        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);

        titleBar.setTitleText(R.string.search_order_select);
        titleBar.setLeftButtonText(R.string.cancel);
        titleBar.setLeftButtonVisible(true);
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonText(R.string.confirm);

        rootView.findViewById(R.id.outContentView).setOnClickListener(clickListener);
        super.disableTouch(rootView);
    }

    /**
     * 页面加载数据
     */
    private void loadData() {
        attrNameView.setText(getString(R.string.product_classify));
        attrList = new ArrayList<>();

        //获取商品分类数据
        productList = searchManager.getResult();
        categoryGroups = productList.categories;

        if (categoryGroups == null || categoryGroups.size() == 0){
            vecAttrLayout.setVisibility(View.GONE);
        }else {
            vecAttrLayout.setVisibility(View.VISIBLE);
        }

        // The loader reports back to loadListener, which refills attrList on success or shows a
        // toast on error.
        attrLoader = new SearchNavAttrLoader(getActivity(), loadListener); //初始化筛选列表loader
        filterAdapter = new ProductAttrAdapter();
        vecAttrList.setAdapter(filterAdapter);
        hasGoodsButton.setSelected(hasGoodsSelected);
        selectedCategoryId = searchManager.getCategoryId();

        //初始化时 根据商品分类name设置产品分类的item
        if (searchManager.isFullPage()){
            attrValueView.setText(getString(R.string.search_category_all, productList.meta.getSourceName()));
        }else {
            attrValueView.setText(productList.meta.getSourceName());
        }

        attrList.clear();
        if (productList.specs != null){
            attrList.addAll(productList.specs);
        }
        filterAdapter.setAttrList(attrList);
        filterAdapter.notifyDataSetChanged();
    }

    //重置filter界面
    private void reset() {
        hasGoodsSelected = false;
        hasGoodsButton.setSelected(hasGoodsSelected);
        attrValueView.setText("");
        selectedCategoryId = productList.meta.pageSize;
        attrList.clear();
        filterAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        hasGoodsButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        vecAttrLayout.setOnClickListener(clickListener);
        vecAttrList.setOnItemClickListener(attrItemClickListener);
        titleBar.setOnLeftButtonClickListener(clickListener);
        titleBar.setOnRightButtonClickListener(clickListener);
    }

    /**
     * popup 出筛选View
     * @param activity 宿主Activity
     * @param containerViewId 父容器
     */
    private static void attach(Activity activity, int containerViewId) {
        ScreenOutFragment screenOutFragment = new ScreenOutFragment();

        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(
                R.animator.fragment_slide_enter, R.animator.fragment_slide_exit,
                R.animator.fragment_slide_enter, R.animator.fragment_slide_exit
        );
        ft.add(containerViewId, screenOutFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The statics must be set before attach, because the new instance reads them in
     * onActivityCreated. Calling open again before the first panel is destroyed overwrites them.
     */
    public static void open(Activity activity, int containerViewId, SearchDataManager searchManager,
                            boolean hasGoodsSelected, ConfirmListener confirmListener) {
        ScreenOutFragment.searchManager = searchManager;
        ScreenOutFragment.confirmListener = confirmListener;
        ScreenOutFragment.hasGoodsSelected = hasGoodsSelected;

        attach(activity, containerViewId);
    }

    /**
     * On success the loaded specs replace the current attribute groups; a load that reports an
     * error through hasError leaves the list unchanged.
     */
    private DataSourceListener loadListener = new DataSourceListener() {
        @Override
        public void onDataChanged(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType) {
            if (attrList != null && !dataSource.hasError()){
                attrList.clear();
                attrList.addAll(attrLoader.getSpec().groups);
                filterAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(BaseDataSource dataSource, @NonNull BaseDataSource.LoadType loadType, int errorMsgId) {
            // errorMsgId is a string resource id shown as a toast.
            ToastUtils.showCustomToastRes(getActivity(), errorMsgId);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_screen_out, container, false);
        // Returning true consumes every touch on the root, so touches do not fall through to the
        // search screen underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadData runs first, so attrList, attrLoader and filterAdapter exist before the
        // listeners that use them are attached.
        loadData();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        // Drops the static references so the manager and callback are not held after the panel
        // goes away. hasGoodsSelected and selectedCategoryId keep their values, but open and
        // loadData set them again on the next use. A configuration change recreates the panel, so
        // the static state is kept for the new instance.
        super.onDestroy();
        final Activity activity = getActivity();
        if (activity == null || !activity.isChangingConfigurations()) {
            searchManager = null;
            productList = null;
            confirmListener = null;
        }
        categoryGroups = null;
        categoryGroups = null;
        attrList = null;
    }

    /**
     * Receives the stock toggle state, the chosen category id and the live attribute list, with
     * each group's selectedFlags holding the user's choices.
     */
    public interface ConfirmListener{
        void onConfirm(boolean hasGoodsSelected, int selectedCategoryId, List<ProductSpec.SpecGroup> attrList);
    }
}
