/*
 * Shows a no-data view by adding a new instance of this fragment into a caller-given container and
 * recording the add on the activity's fragment back stack, and removes it by popping that stack.
 * One static flag, shared by every instance, tracks whether it is on screen. onActivityCreated
 * sets the flag and popFragment alone clears it, so showFragment pops any current instance before
 * adding another.
 */
package com.branoro.mall.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseFragment;

public class LoadNullDataFragment extends BaseFragment {
    /**
     * Static, so a single value covers all instances; it turns true only after the new fragment's
     * activity is created, not when the transaction is committed.
     */
    private static boolean isShown = false;

    public static void popFragment(Activity activity) {
        if(isShown){
            activity.getFragmentManager().popBackStack();
            isShown = false;
        }
    }

    public static void showFragment(Activity activity, int viewId){
        if(isShown){
            popFragment(activity);
        }
        addFragment(activity, viewId);
    }

    private static void addFragment(Activity activity, int viewId) {
        Fragment fragment = new LoadNullDataFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(viewId, fragment);
        // The back stack entry is what lets popBackStack in popFragment undo this add.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initViews(View view) {
        super.attachTouchListener(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isShown = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail_no_data, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
