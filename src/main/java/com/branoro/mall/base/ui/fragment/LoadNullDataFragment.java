/*
 * Shows the no-data layout with touches disabled and sets a static flag, shared by every instance,
 * once an instance reaches onActivityCreated; the static instance field is cleared on destroy.
 */
package com.branoro.mall.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.mall.R;
import com.branoro.mall.base.ui.common.BaseFragment;

public class LoadNullDataFragment extends BaseFragment {
	private static LoadNullDataFragment instance;
	private static boolean dataLoaded = false;

	private void initViews(View rootView) {
		super.disableTouch(rootView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_product_detail_no_data, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing here resets the flag, so it stays true once any instance has been created.
		LoadNullDataFragment.dataLoaded = true;
	}

	@Override
	public void onDestroy() {
		LoadNullDataFragment.instance = null;
		super.onDestroy();
	}

}
