/*
 * Shows a multi-select list of the values of one attribute group, titled with that group's name.
 * open() stores the title, the values, the caller's flags array and a callback in static fields,
 * then attach() puts a new instance on the back stack. Tapping a row toggles that position's flag
 * in a working copy and redraws. Confirm copies the flags into the caller's array, passes that
 * array to the callback and pops the list. The flags
 * array must be at least as long as the value list, since both getView and the click handler index
 * it by position.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.mall.R;
import com.branoro.mall.base.datasource.model.ProductSpec;
import com.branoro.mall.base.ui.common.BaseFragment;
import com.branoro.mall.base.ui.view.TitleBarView;

import java.util.List;

/**
 * 描述：产品属性选择单个的界面
 */
public class SelectVecAttrOptionFragment extends BaseFragment {

    private static final String TAG = SelectVecAttrOptionFragment.class.getSimpleName();
    private static String title3; //单个属性的title
    private static List<ProductSpec.SpecValue> options; //属性集合
    /**
     * A copy of the caller's array; toggles write into it and confirm copies it back.
     */
    private static boolean[] selectedFlags; //每个属性的选中标识数组
    private static boolean[] callerFlags;
    private static OptionConfirmListener confirmListener;

    private ListView optionList;
    private TitleBarView titleBar;
    private BaseAdapter adapter;

    /**
     * Pops the top back-stack entry, which is this list while it is showing.
     */
    public static void close(Activity activity){
        activity.getFragmentManager().popBackStack();
    }

    /**
     * Adds the list over the current content and records it on the back stack.
     */
    private static void attach(Activity activity, int containerViewId) {
        SelectVecAttrOptionFragment selectProductCategoryFragment = new SelectVecAttrOptionFragment();

        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerViewId, selectProductCategoryFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * locationSelectListener is the confirm callback despite its name. The statics are set before
     * attach, because bindViews and setupAdapter read them after the instance is created.
     */
    public static void open(Activity activity, int containerViewId, String title, List<ProductSpec.SpecValue> options,
                            boolean[] selectedFlags, OptionConfirmListener locationSelectListener){
        SelectVecAttrOptionFragment.confirmListener = locationSelectListener;
        SelectVecAttrOptionFragment.title3 = title;
        SelectVecAttrOptionFragment.options = options;
        SelectVecAttrOptionFragment.callerFlags = selectedFlags;
        SelectVecAttrOptionFragment.selectedFlags = selectedFlags == null ? null : selectedFlags.clone();

        attach(activity, containerViewId);
    }

    /**
     * The title comes from the static title3 set by open().
     */
    private void bindViews(View rootView) {
        optionList = (ListView) rootView.findViewById(R.id.listView);
        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);

        titleBar.setTitleText(title3);
        titleBar.setLeftButtonText(R.string.cancel);
        titleBar.setLeftButtonVisible(true);
        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonText(R.string.confirm);

        rootView.findViewById(R.id.outContentView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(getActivity());
            }
        });
        super.disableTouch(rootView);
    }

    /**
     * 设置listview的adapter
     */
    private void setupAdapter() {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return options.size();
            }

            @Override
            public Object getItem(int position) {
                return options.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                OptionViewHolder holder;
                Context context = parent.getContext();

                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.layout_item_select_category, null);
                    holder = new OptionViewHolder();

                    holder.nameView = (TextView) convertView.findViewById(R.id.itemNameText);
                    holder.checkView = convertView.findViewById(R.id.selectedView);
                    convertView.setTag(holder);
                } else {
                    holder = (OptionViewHolder) convertView.getTag();
                }

                holder.nameView.setText(options.get(position).value);
                if (selectedFlags[position]){
                    holder.checkView.setVisibility(View.VISIBLE);
                    holder.nameView.setSelected(true);
                }else {
                    holder.checkView.setVisibility(View.GONE);
                    holder.nameView.setSelected(false);
                }
                return convertView;
            }

            class OptionViewHolder {
                private TextView nameView;
                private View checkView;
            }

        };
        optionList.setAdapter(adapter);
    }

    private void bindListeners() {
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check ignores positions with no matching value. The flag at the
                // tapped position flips, for example from false to true, and the list redraws to
                // show the tick.
                if (position < options.size()){
                    //更新选中标记数组
                    if (selectedFlags[position]) {
                        selectedFlags[position] = false;
                    }else {
                        selectedFlags[position] = true;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        titleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(getActivity());
            }
        });
        titleBar.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the same array the caller passed in, now holding the toggled
                // values, before the list is popped.
                if (callerFlags != null) {
                    System.arraycopy(selectedFlags, 0, callerFlags, 0, selectedFlags.length);
                }
                confirmListener.onConfirm(callerFlags);
                close(getActivity());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_category_multiple, container, false);
        // Any touch that reaches the root view, rather than a child that handles it, closes the
        // list at once.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                close(getActivity());
                return true;
            }
        });
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set up before the item listener, which calls notifyDataSetChanged on it.
        setupAdapter();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        // title3 is not cleared, but open() sets it again before the next list is shown.
        super.onDestroy();
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        options = null;
        confirmListener = null;
        selectedFlags = null;
        callerFlags = null;
    }


    //确认选择时的回调接口
    public interface OptionConfirmListener {
        /**
         * Gets the flags array after the user confirms.
         */
        void onConfirm(boolean[] selectedFlags);
    }
}
