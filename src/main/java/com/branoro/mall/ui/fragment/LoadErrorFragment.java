/*
 * Shows an error page with a retry button in a host activity's container and tracks at most one
 * such page through static fields. showWithRetry stores the retry handler, removes a page already
 * marked as showing and adds a new one. The showing flag turns true only once the new fragment
 * reaches onActivityCreated, and dismiss removes the tracked page.
 */
package com.branoro.mall.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseFragment;

public class LoadErrorFragment extends BaseFragment {

    static JsHandler retryListener;

    private static Fragment errorFragment;
    private static boolean showing = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void dismiss(Activity hostActivity) {
        // isDestroyed needs API 17, hence the target annotation; if nothing is showing, or the
        // activity is null or destroyed, the state is left unchanged.
        if (showing && errorFragment != null && hostActivity != null && !hostActivity.isDestroyed()) {
            hostActivity.getFragmentManager().beginTransaction().remove(errorFragment).commit();
            showing = false;
        }
    }

    private static void show(Activity hostActivity, int containerViewId) {
        errorFragment = new LoadErrorFragment();
        FragmentTransaction transaction = hostActivity.getFragmentManager().beginTransaction();
        transaction.add(containerViewId, errorFragment);
        transaction.addToBackStack(null);
        // Added to the back stack and committed allowing state loss, so the page can be shown even
        // after the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }

    public static void showWithRetry(Activity hostActivity, int containerViewId, JsHandler
            retryListener) {
        LoadErrorFragment.retryListener = retryListener;
        if (showing) {
            dismiss(hostActivity);
        }
        show(hostActivity, containerViewId);
    }

    public static boolean isShowing() {
        return showing;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.no_data_reload).setOnClickListener(new RetryClickListener(this));
        super.attachTouchListener(rootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showing = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_error, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Only the tracked instance clears the statics, so an older page destroyed after a newer
        // one was shown keeps the newer page's retry handler and reference.
        if (errorFragment == this) {
            retryListener = null;
            errorFragment = null;
        }

        super.onDestroy();
    }
}
