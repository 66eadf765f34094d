/*
 * Holds one activity group of cart SKUs inside a shop, filled by the cart parser from each
 * activity-group JSON entry; copy and clone both build a new group carrying the same field values.
 */
package com.branoro.mall.shoppingcart.model;

import java.util.ArrayList;
import java.util.List;

public class ActGroup implements Cloneable {
	public String groupTag; // 活动标识
	public long stepId; // 活动阶梯层
	public long actId; // 活动id
	public int actType; //活动类型
	public String groupName; //活动名
	public String skuListUrl; //分组链接地址
	public String groupDesc; //分组描述
	public String groupIcon;//分组角标
	public int displayType;//分组显示标签类型
	public long groupValue;//分组价值
	public String groupExtra;//分组额外内容
	/**
	 * Starts as an empty list, and the parser replaces it with a freshly parsed list.
	 */
	public List<CartSku> skus = new ArrayList<CartSku>();
	public boolean hasGiftSku = false; //是否包含满赠sku
	public boolean hasStep = false; //是否包含阶梯
	public String groupRemark = ""; //组备注信息
	public ActGroup copy() {
		ActGroup ag = new ActGroup();
		ag.groupTag = this.groupTag;
		ag.stepId = this.stepId;
		ag.actId = this.actId;
		ag.actType = this.actType;
		ag.groupName = this.groupName;
		ag.skuListUrl = this.skuListUrl;
		ag.groupDesc = this.groupDesc;
		ag.groupIcon = this.groupIcon;
		ag.displayType = this.displayType;
		ag.hasGiftSku = this.hasGiftSku;
		ag.hasStep = this.hasStep;
		ag.groupRemark = this.groupRemark;
		ag.groupValue = this.groupValue;
		ag.groupExtra = this.groupExtra;
		// The copy shares this same list object, so SKUs added to or removed from either group
		// show up in both.
		ag.skus = this.skus;
		return ag;
	}

    @Override
    public Object clone() {
	    return copy();
    }
}
