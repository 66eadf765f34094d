/*
 * Deprecated holder whose only member is an empty nested listener interface.
 */
package com.branoro.mall.base.legacy;

/**
 * 已废弃的类
 *
 */
@Deprecated
public class LegacyHolder {

	public static interface Listener {
	}

}
