/*
 * One cart SKU as read from the server, with prices, stock, quota, activity step data and tags,
 * plus helpers for availability and for the purchase quantity cap.
 */
package com.branoro.mall.shoppingcart.model;

import com.branoro.mall.shoppingcart.ui.model.MinNumTip;

import java.util.List;

public class CartSku {
	public long distributorId;
	public long disShopId;
	public long disSkuId;
	public String fsId;
	public String fiId;
	public String spec;
	public boolean checked;
	public String picUrl;
	public long sumSalePrice;
	public long salePrice;
	public long mobilePrice;
	public long originalPrice;
	public int quota;
	public int disSkuState;
	public String disSkuTile;
	public String disSkuTag;
	public long actId;
	public int actType;
	public int disSkuNum;
	public int calStock;
	public int stepType; // 购物车sku的当前阶梯类型
	public long stepValue; // 购物车sku当前阶梯数值
	public long stepId; //购物车sku当前阶梯对应的当前阶梯Id
	public boolean actGiftSku;
	public List<ActTag> actTags;
	public String skuRemark; //sku备注信息
	/**
	 * Only state values 8 and 16 count as unavailable; every other state, including 0, is treated
	 * as available.
	 */
	public boolean isUnavailable() {
		return disSkuState == 8 || disSkuState == 16;
	}

	/**
	 * 将sku数据转换为限购提示信息
	 * @return 限购提示信息
	 */
	public MinNumTip toQuantityLimit(){
		MinNumTip skuTip = new MinNumTip();
		// Starts at the cap of 200 and lowers it first by stock, then by quota, and a zero stock
		// or quota is skipped. Example: calStock 50 and quota 30 give 50 with type 1, then 30 with
		// type 2.
		int limitNum = 200;
		int limitType = 3; // 默认上限
		if(calStock != 0 && limitNum > calStock){
			limitNum = calStock;
			limitType = 1; // 库存限制
		}
		if(quota != 0 && limitNum > quota){
			limitNum = quota;
			limitType = 2; // 限购限制
		}
		skuTip.type = limitType;
		skuTip.num = limitNum;
		return skuTip;
	}

}
