/*
 * One shop in the cart with its check state and its activity groups, each of which holds that
 * shop's SKUs.
 */
package com.branoro.mall.shoppingcart.model;

import java.util.ArrayList;
import java.util.List;

public class ShopGroup {
	public boolean checked;
	public boolean officialIcon;
	public long disShopId;
	public long distributorId;
	public int  checkActive;
	public String disShopName;
	public String fsId;
	public List<ActGroup> actGroups = new ArrayList<ActGroup>();
}
