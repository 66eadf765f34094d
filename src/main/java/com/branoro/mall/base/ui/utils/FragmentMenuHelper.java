/*
 * Forwards a menu-visibility flag unchanged to the given platform Fragment.
 */
package com.branoro.mall.base.ui.utils;

import android.app.Fragment;

class FragmentMenuHelper {
	public static void setMenuVisibility(Fragment fragment, boolean visible) {
		fragment.setMenuVisibility(visible);
	}
}
