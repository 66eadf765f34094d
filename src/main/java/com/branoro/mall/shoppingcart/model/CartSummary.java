/*
 * Whole-cart result built by the cart parser: counts, check state and money totals, the shop
 * groups of valid SKUs, and a separate list of invalid SKUs.
 */
package com.branoro.mall.shoppingcart.model;

import java.util.ArrayList;
import java.util.List;

public class CartSummary {
	public int totalCartSku; // 购物车中sku总数
	public boolean allChecked; // 是否全选
	public int checkedCount; // 已经选中个数
	public long totalPrice; // 总价
	public long totalDiscount; // 总优惠
	public int invalidCount; // 无效sku的个数
	public List<ShopGroup> shopGroups = new ArrayList<ShopGroup>(); // 商铺分组信息
	public List<CartSku> invalidSkus = new ArrayList<CartSku>(); // 失效商品列表
}
