/*
 * One activity tag attached to a cart SKU, read from the SKU's tag list.
 */
package com.branoro.mall.shoppingcart.model;

public class ActTag {
	public String actTag;
	public long actId; // 活动id
	public int actType; //活动类型
	public boolean selected = false;
}
