/*
 * Passes the user-visible hint unchanged to the given platform Fragment's setUserVisibleHint.
 */
package com.branoro.mall.base.ui.utils;

import android.app.Fragment;

class FragmentVisibilityHelper {
	public static void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
		fragment.setUserVisibleHint(isVisibleToUser);
	}
}
