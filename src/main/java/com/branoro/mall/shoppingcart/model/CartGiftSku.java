package com.branoro.mall.shoppingcart.model;

/**
 * One gift sku of a cart promotion step, as CartParser.parseGiftSkus reads it from
 * CartActGiftSkuList; selected is the choice made in SelectGiftProductDialog.
 */
public class CartGiftSku {
	public boolean checked;
	public String fsId;
	public boolean gray;
	public long disSkuId;
	public String disSkuTile;
	public int disSkuNum;
	public long originalPrice;
	public long actGiftSkuPrice;
	public String giftSkuTag;
	public String fiId;
	public String spec;
	public String picUrl;
	public long stepId;
	public int stepType;
	public long stepValue;
	public long actId;
	public int actType;
	public boolean selected;
}
