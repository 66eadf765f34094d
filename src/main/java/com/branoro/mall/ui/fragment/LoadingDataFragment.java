/*
 * Shows a loading overlay by adding a new instance of this fragment into a caller-given container,
 * where it starts a frame animation on its image. The add is recorded on the activity's fragment
 * back stack so popFragment can remove it again. The static isLoaded flag is set in
 * onActivityCreated and cleared in popFragment and onDestroy. Callers can query it, and showFragment uses
 * it to pop an existing overlay before adding another.
 */
package com.branoro.mall.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branoro.mall.R;
import com.branoro.mall.ui.common.BaseFragment;

public class LoadingDataFragment extends BaseFragment {
    private static boolean isLoaded = false;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;

    @TargetApi(17)
    public static void popFragment(Activity activity) {
        // Activity 已销毁时不再出栈
        if (isLoaded && activity != null && !activity.isDestroyed()) {
            activity.getFragmentManager().popBackStack();
            isLoaded = false;
        }
    }

    public static void showFragment(Activity activity, int viewId){
        if(isLoaded){
            popFragment(activity);
        }
        addFragment(activity, viewId);
    }

    /**
     * Reflects the shared static flag, not any particular instance, so it answers for whichever
     * overlay was shown last.
     */
    public static boolean isLoaded() {
        return isLoaded;
    }

    private static void addFragment(Activity activity, int viewId) {
        Fragment fragment = new LoadingDataFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(viewId, fragment);
        // Without this entry popBackStack in popFragment would have nothing to undo.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initViews(View view) {
        loadingImage = (ImageView) view.findViewById(R.id.loadingImageView);
        // The cast requires the drawable of loadingImageView in fragment_loading_data to be an
        // AnimationDrawable; any other drawable throws ClassCastException while the view is
        // created.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();

        super.attachTouchListener(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isLoaded = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loading_data, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isLoaded = false;
    }


}
