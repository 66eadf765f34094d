/*
 * Shows a list of options for one attribute with a check state per option, over a container view,
 * along with cancel and confirm buttons. Callers use show, which puts the title, the options, the
 * caller's boolean array and the result listener into static fields before the fragment is added.
 * onCreateView sets up the title bar and the outside-tap and touch handlers. onActivityCreated
 * attaches an OptionAdapter and binds the item, back and confirm listeners, each holding this
 * fragment. onDestroy clears the options, listener and array references.
 */
package com.branoro.mall.ui.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseFragment;
import com.branoro.mall.ui.view.TitleBarView;

import java.util.List;

public class SelectVecAttrOptionFragment extends BaseFragment {

    private static final String TAG = SelectVecAttrOptionFragment.class.getSimpleName();

    private ListView optionListView;
    private TitleBarView titleBar;

    BaseAdapter adapter;
    private static String title;
    /**
     * These fields are package-private statics so the adapter and listeners in this package can
     * read them through the fragment's class.
     */
    static List options;
    static OptionSelectListener listener;
    /**
     * The caller's own array is stored by reference, not copied, so the fragment and the caller
     * work on the same array object.
     */
    static boolean[] checked;

    /**
     * Pops the top back-stack entry, closing this panel when it is the latest one added.
     */
    public static void back(final Activity activity) {
        activity.getFragmentManager().popBackStack();
    }

    private static void showFragment(final Activity activity, final int containerViewId) {
        SelectVecAttrOptionFragment fragment = new SelectVecAttrOptionFragment();
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(containerViewId, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The fields are set before showFragment, so they are in place when the new fragment's views
     * and adapter are built.
     */
    public static void show(final Activity activity, final int containerViewId,
                            final String titleText,
                            final List dataSource,
                            final boolean[] selectedItems,
                            final OptionSelectListener callback) {
        SelectVecAttrOptionFragment.listener = callback;
        SelectVecAttrOptionFragment.title = titleText;
        SelectVecAttrOptionFragment.options = dataSource;
        SelectVecAttrOptionFragment.checked = selectedItems;
        showFragment(activity, containerViewId);
    }

    private void initViews(final View rootView) {
        optionListView = (ListView) rootView.findViewById(R.id.listView);
        titleBar = (TitleBarView) rootView.findViewById(R.id.viewTitleBar);
        // The title comes from the static set in show; onDestroy does not clear it.
        titleBar.setTitleText(title);
        titleBar.setLeftButtonText(R.string.cancel);
        titleBar.setLeftButtonVisible(true);

        titleBar.setRightButtonVisible(true);
        titleBar.setRightButtonText(R.string.confirm);

        rootView.findViewById(R.id.outContentView).setOnClickListener(new SelectOptionOutsideListener(this));
        super.attachTouchListener(rootView);
    }

    private void initAdapter() {
        adapter = new OptionAdapter(this);

        optionListView.setAdapter(adapter);
    }

    private void bindListeners() {
        optionListView.setOnItemClickListener(new SelectOptionItemClickListener(this));

        titleBar.setOnLeftButtonClickListener(new SelectOptionBackListener(this));
        titleBar.setOnRightButtonClickListener(new SelectOptionConfirmListener(this));
    }

    /**
     * The adapter and listeners are created only after onCreateView has found optionListView and
     * the title bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_select_category_multiple, container, false);
        rootView.setOnTouchListener(new SelectOptionTouchListener(this));
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping these references releases the caller's list, array and listener once the panel
        // is gone.
        options = null;
        listener = null;
        checked = null;
    }
}
