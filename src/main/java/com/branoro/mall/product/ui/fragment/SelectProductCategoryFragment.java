/*
 * Shows a two-level category picker over a container, where groups are category sections and
 * children are selectable categories. open() stores the sections, the current category id and a
 * callback in static fields, then attach() adds a new instance to the back stack without
 * animations. When the activity is created, expandSelected builds the adapter and opens the group
 * that holds the current id. Tapping a child reports its id and name to the callback and pops the
 * picker. Cancel or a tap outside the content pops it without calling back.
 */
package com.branoro.mall.product.ui.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductList;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.TitleBarView;

import java.util.List;

/**
 * 描述：产品分类界面筛选
 */
public class SelectProductCategoryFragment extends BaseFragment {

    private static final String TAG = SelectProductCategoryFragment.class.getSimpleName();

    /**
     * Static so open() can set them before the instance exists; the adapter reads categories and
     * selectedCategoryId directly.
     */
    private static List<ProductList.CategorySection> categories; //产品一级分类section的集合
    private static CategorySelectListener categorySelectListener; //选择时向调用方传递数据的回调
    private static int selectedCategoryId; //选中的id

    private ExpandableListView categoryList; //可展开列表
    private TitleBarView titleBar;
    private CategoryAdapter adapter; //可展开列表的adapter

    //点击item时的数据存储和标题的更新，并且关闭popupFragment
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            ProductList.Category category = (ProductList.Category) adapter.getChild(groupPosition, childPosition);
            categorySelectListener.onSelected(category.id, category.name);
            getActivity().getFragmentManager().popBackStack();
            return false;
        }
    };

    /**
     * 居左的取消,关闭选择界面
     * @param activity 界面实现类
     */
    public static void close(Activity activity){
        activity.getFragmentManager().popBackStack();
    }

    /**
     * Adds the picker over the current content and records it on the back stack, so back or
     * close() removes only this layer.
     */
    private static void attach(Activity activity, int containerViewId) {
        SelectProductCategoryFragment selectProductCategoryFragment = new SelectProductCategoryFragment();

        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerViewId, selectProductCategoryFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * locationSelectListener is the category callback despite its name. It and the other statics
     * must be set before attach.
     */
    public static void open(Activity activity, int containerViewId,
                            List<ProductList.CategorySection> categories, int selectedCategoryId,
                            CategorySelectListener locationSelectListener){
        SelectProductCategoryFragment.categorySelectListener = locationSelectListener;
        SelectProductCategoryFragment.categories = categories;
        SelectProductCategoryFragment.selectedCategoryId = selectedCategoryId;
        attach(activity, containerViewId);
    }

    /**
     * Sets the title and cancel button. A tap outside the content closes the picker without
     * reporting a choice.
     */
    private void bindViews(View rootView) {
        categoryList = (ExpandableListView) rootView.findViewById(R.id.expandableListView);
        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        titleBar.setTitleText(getString(R.string.product_classify));
        titleBar.setLeftButtonText(R.string.cancel);
        titleBar.setLeftButtonVisible(true);

        rootView.findViewById(R.id.outContentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(getActivity());
            }
        });
        super.disableTouch(rootView);
    }

    /**
     * 根据可展开列表的数据对象query，group和child两层数据，可展开列表可展开
     */
    private void expandSelected() {
        adapter = new CategoryAdapter(getActivity());
        categoryList.setGroupIndicator(null);
        categoryList.setOnChildClickListener(childClickListener);
        categoryList.setAdapter(adapter);

        //query选中的是哪个child
        int selectGroup = -1;
        boolean found = false;
        for (int i = 0; categories != null && i < categories.size(); i++) {
            int size = categories.get(i).children.size();
            for (int j = 0; j < size; j++){
                if (selectedCategoryId == categories.get(i).children.get(j).id){
                    found = true;
                    selectGroup = i;
                    break;
                }
            }
            if (found){
                break;
            }
        }
        if (selectGroup >= 0){
            categoryList.expandGroup(selectGroup);
        }
    }

    private void bindListeners() {
        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_category_all, container, false);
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

        // The adapter and child listener are set up before the title-bar listener; both need the
        // views bound in onCreateView.
        expandSelected();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        // selectedCategoryId is not cleared, but the next open() always sets it again.
        super.onDestroy();
        categories = null;
        categorySelectListener = null;
    }


    /**
     * Gets the picked child category's id and name.
     */
    public interface CategorySelectListener{
        void onSelected(int id, String name);
    }

    //可展开列表的adapter
    private class CategoryAdapter extends BaseExpandableListAdapter {

        private Context context;
        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            // A null section list shows as an empty list rather than failing.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return categories.get(groupPosition).children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return categories.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return categories.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return categories.get(groupPosition).id;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return categories.get(groupPosition).children.get(childPosition).id;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are not declared stable, so the list does not rely on them to keep expansion or
            // position across data changes.
            return false;
        }

        //group item的渲染和赋值
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            ProductList.CategorySection categorySection = (ProductList.CategorySection) getGroup(groupPosition);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_item_expendlist_group, null);
                holder = new GroupViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.text);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.nameView.setText(categorySection.name); //setname
            if (isExpanded){
                holder.arrowView.setImageResource(R.drawable.icon_arrow_up_details);
            }else {
                holder.arrowView.setImageResource(R.drawable.icon_arrow_down_details);
            }
            return convertView;
        }

        //每个child子项均可选择
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        //child item的渲染，赋值和选择标记的动态变化
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            ProductList.Category category = (ProductList.Category) getChild(groupPosition, childPosition);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_item_select_category, null);
                holder = new ChildViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.itemNameText);
                holder.checkView = convertView.findViewById(R.id.selectedView);

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            //赋值和样式选择
            holder.nameView.setText(category.name);
            convertView.setBackgroundColor(getResources().getColor(R.color.appBackground));

            if (getChildId(groupPosition, childPosition) == selectedCategoryId) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.nameView.setSelected(true);
            }else {
                holder.checkView.setVisibility(View.GONE);
                holder.nameView.setSelected(false);
            }
            return convertView;
        }
    }


    /**
     * View holders cache the row's child views in the row tag, so findViewById runs only when a
     * row is first inflated.
     */
    private class GroupViewHolder{
        private TextView nameView;
        private ImageView arrowView;
    }

    private class ChildViewHolder{
        private TextView nameView;
        private View checkView;
    }
}
