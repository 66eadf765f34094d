/*
 * Turns the cart JSON from the server into the model tree. parseSummary reads the top level and
 * hands the shop list to parseShops, which calls parseActGroups for each shop; that calls
 * parseSkus for each group, and parseSkus calls parseActTags for each SKU. Invalid SKUs go
 * straight through parseSkus, and gift SKU lists are parsed separately by parseGiftSkus. A null
 * array or object at any level yields an empty result, while an array entry that is not an object,
 * or a Spec string that is not valid JSON, throws JSONException.
 */
package com.branoro.mall.shoppingcart.request;

import android.text.TextUtils;

import com.branoro.mall.shoppingcart.model.ActGroup;
import com.branoro.mall.shoppingcart.model.ActTag;
import com.branoro.mall.shoppingcart.model.CartGiftSku;
import com.branoro.mall.shoppingcart.model.CartSku;
import com.branoro.mall.shoppingcart.model.CartSummary;
import com.branoro.mall.shoppingcart.model.ShopGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车数据解析器
 */
public class CartParser {

	/**
	 * 解析购物车摘要信息
	 * 
	 * @param root
	 *            服务端返回的data json
	 * @return 包含具体购物车信息的CartSummary
	 * @throws org.json.JSONException
	 *             解析json时出错
	 */
	public static CartSummary parseSummary(JSONObject root) throws JSONException {
		// With a null root the caller still gets an empty summary whose lists are the empty
		// defaults.
		CartSummary summary = new CartSummary();
		if (root != null) {
			// The server marks flags with 1; any other value or a missing key reads as false.
			summary.allChecked = root.optInt("IsCheck") == 1;
			summary.checkedCount = root.optInt("TotalCheck");
			summary.totalCartSku = root.optInt("TotalCartSku");
			summary.totalDiscount = root.optLong("TotalDiscount");
			summary.totalPrice = root.optLong("TotalPrice");

			JSONArray cartShopSkuList = root.optJSONArray("CartShopSkuList");
			summary.shopGroups = parseShops(cartShopSkuList);

			JSONArray invalidCartSkuList = root.optJSONArray("InvalidCartSkuList");
			// Invalid SKUs use the same reader as valid ones but are kept outside the shop groups.
			summary.invalidSkus = parseSkus(invalidCartSkuList);

		}
		return summary;
	}

	/**
	 * 解析购物车赠品信息
	 * 
	 * @param cartGiftSkuList
	 *            赠品列表json
	 * @return 接口指定购物车赠品列表
	 * @throws org.json.JSONException
	 *             解析json时出错
	 */
	public static List<CartGiftSku> parseGiftSkus(JSONArray cartGiftSkuList) throws JSONException {
		List<CartGiftSku> giftSkus = new ArrayList<CartGiftSku>();
		if (cartGiftSkuList != null) {
			for (int i = 0; i < cartGiftSkuList.length(); i++) {
				CartGiftSku asg = new CartGiftSku();
				JSONObject giftSkuObj = cartGiftSkuList.getJSONObject(i);
				// Check and gray flags are true only for 1; missing keys give false, 0 or an empty
				// string through the opt readers.
				asg.checked = giftSkuObj.optInt("CheckState") == 1;
				asg.fsId = giftSkuObj.optString("Fsid");
				asg.gray = giftSkuObj.optInt("IsGray") == 1;
				asg.disSkuId = giftSkuObj.optLong("DisSkuId");
				asg.disSkuTile = giftSkuObj.optString("DisSkuTile");
				asg.disSkuNum = giftSkuObj.optInt("DisSkuNum");
				asg.originalPrice = giftSkuObj.optLong("OriginalPrice");
				asg.actGiftSkuPrice = giftSkuObj.optLong("ActGiftSkuPrice");
				asg.giftSkuTag = giftSkuObj.optString("GiftSkuTag");
				asg.fiId = giftSkuObj.optString("Fiid");
				// Spec arrives as a JSON string nested inside the field, so it is parsed a second
				// time; an empty value leaves spec unset.
				String specJson = giftSkuObj.optString("Spec");
				if(!TextUtils.isEmpty(specJson))
					asg.spec = parseSpec(new JSONObject(specJson));
				asg.picUrl = giftSkuObj.optString("PicUrl");
				asg.stepId = giftSkuObj.optLong("StepId");
				asg.stepType = giftSkuObj.optInt("StepType");
				asg.stepValue = giftSkuObj.optLong("StepValue");
				asg.actId = giftSkuObj.optLong("ActId");
				asg.actType = giftSkuObj.optInt("ActType");
				giftSkus.add(asg);
			}
		}
		return giftSkus;
	}

	/**
	 * 判断是否有赠品
	 */
	private static boolean hasActGiftSku(List<CartSku> skus) {
		// Returns true at the first SKU marked as an activity gift; a null or empty list gives
		// false.
		if (skus != null) {
			for (CartSku sku : skus) {
				if (sku.actGiftSku) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Joins colour and spec name as colour/spec when both are present, otherwise uses whichever
	 * one exists, else an empty string. Example: colorName Red and specName XL give Red/XL, while
	 * XL alone gives XL.
	 */
	private static String parseSpec(JSONObject specjson){
		if(specjson == null)
			return "";
		String spec = "";
		String colorName = specjson.optString("colorName");
		String specName = specjson.optString("specName");
		if(!TextUtils.isEmpty(colorName) && !TextUtils.isEmpty(specName))
			spec = colorName + "/" + specName;
		else if(TextUtils.isEmpty(colorName))
			spec = !TextUtils.isEmpty(specName) ? specName : "";
		else
			spec = colorName;
		return spec;
	}

	/**
	 * 解析所有购物车发货商列表信息
	 * 
	 * @params cartShopSkuList
	 * @return 购物车发货商列表, 其中包含所有发货商下的sku列表
	 * @throws org.json.JSONException
	 *             解析json时出错
	 */
	private static List<ShopGroup> parseShops(JSONArray cartShopSkuList) throws JSONException {
		List<ShopGroup> shops = new ArrayList<ShopGroup>();
		if (cartShopSkuList != null) {
			for (int i = 0; i < cartShopSkuList.length(); i++) {
				ShopGroup shop = new ShopGroup();
				JSONObject shopObj = cartShopSkuList.getJSONObject(i);
				shop.checked = shopObj.optInt("IsCheck") == 1;
				shop.disShopId = shopObj.optLong("DisShopId");
				shop.fsId = shopObj.optString("FsId");
				shop.distributorId = shopObj.optLong("DistributorId");
				shop.officialIcon = shopObj.optInt("IsOfficialIcon") == 1;
				shop.disShopName = shopObj.optString("DisShopName");
				shop.checkActive = shopObj.optInt("CheckActive");
				// A shop's SKUs sit one level down, inside its activity groups.
				shop.actGroups = parseActGroups(shopObj.optJSONArray("CartActGroupList"));
				shops.add(shop);
			}
		}
		return shops;
	}

	/**
	 * 解析发货商下的活动分组信息
	 * 
	 * @params cartActGroupList 发货商下的活动分组列表
	 * @return 活动分组列表
	 * @throws org.json.JSONException
	 *             解析json时出错
	 */
	private static List<ActGroup> parseActGroups(JSONArray cartActGroupList) throws JSONException {
		List<ActGroup> actGroups = new ArrayList<ActGroup>();
		if (cartActGroupList != null) {
			for (int i = 0; i < cartActGroupList.length(); i++) {
				ActGroup ag = new ActGroup();
				JSONObject actGroupObj = cartActGroupList.getJSONObject(i);
				ag.groupTag = actGroupObj.optString("ActGroupTag");
				ag.skuListUrl = actGroupObj.optString("ActSkuListUrl");
				ag.stepId = actGroupObj.optLong("StepId");
				ag.actId = actGroupObj.optLong("ActId");
				ag.actType = actGroupObj.optInt("ActType");
				ag.skus = parseSkus(actGroupObj.optJSONArray("CartSkuList"));
				// The gift flag is derived from the SKUs just parsed, so it must come after the
				// parseSkus call.
				ag.hasGiftSku = hasActGiftSku(ag.skus);
				// A group counts as stepped only when StepId is positive; 0 or a missing key gives
				// false, while 12 gives true.
				ag.hasStep = ag.stepId > 0;
				actGroups.add(ag);
			}
		}
		return actGroups;
	}

	/**
	 * 解析sku列表
	 * 
	 * @params skuList sku列表json
	 * @return skuList解析后的sku列表
	 * @throws org.json.JSONException
	 *             解析json时出错
	 */
	private static List<CartSku> parseSkus(JSONArray skuList) throws JSONException {
		List<CartSku> skuResult = new ArrayList<CartSku>();
		if (skuList != null) {
			for (int i = 0; i < skuList.length(); i++) {
				CartSku sku = new CartSku();
				JSONObject skuObj = skuList.getJSONObject(i);
				sku.fiId = skuObj.optString("Fiid");
				if (sku.fiId == null)
					sku.fiId = "";
				sku.fsId = skuObj.optString("Fsid");
				sku.checked = skuObj.optInt("IsCheck") == 1;
				sku.calStock = skuObj.optInt("CalStock");
				sku.disShopId = skuObj.optLong("DisShopId");
				sku.disSkuState = skuObj.optInt("DisSkuState");
				sku.distributorId = skuObj.optLong("DistributorId");
				sku.disSkuId = skuObj.optLong("DisSkuId");
				sku.disSkuTile = skuObj.optString("DisSkuTile");
				sku.disSkuNum = skuObj.optInt("DisSkuNum");
				// Quota and CalStock default to 0 when absent, which toQuantityLimit treats as no
				// limit.
				sku.quota = skuObj.optInt("Quota");
				sku.sumSalePrice = skuObj.optLong("SumSalePrice");
				sku.salePrice = skuObj.optLong("SalePrice");
				sku.mobilePrice = skuObj.optLong("MobilePrice");
				sku.originalPrice = skuObj.optLong("OriginalPrice");
				String specJson = skuObj.optString("Spec");
				if(!TextUtils.isEmpty(specJson))
					sku.spec = parseSpec(new JSONObject(specJson));
				sku.picUrl = skuObj.optString("PicUrl");
				sku.disSkuTag = skuObj.optString("DisSkuTag");
				sku.actId = skuObj.optLong("ActId");
				sku.actType = skuObj.optInt("ActType");
				sku.stepType = skuObj.optInt("StepType");
				sku.stepId = skuObj.optInt("StepId");
				sku.stepValue = skuObj.optLong("StepValue");
				sku.actGiftSku = skuObj.optInt("IsActGiftSku") == 1;
				// Each SKU gets a tag list, which is empty when ActTagList is missing.
				sku.actTags = parseActTags(skuObj.optJSONArray("ActTagList"));
				skuResult.add(sku);
			}
		}
		return skuResult;
	}

	/**
	 * Reads each tag's activity id, text and type; selected keeps its default of false.
	 */
	private static List<ActTag> parseActTags(JSONArray tagList) throws JSONException {
		List<ActTag> tagResult = new ArrayList<ActTag>();
		if (tagList != null) {
			for (int i = 0; i < tagList.length(); i++) {
				ActTag tag = new ActTag();
				JSONObject tagObj = tagList.getJSONObject(i);
				tag.actId = tagObj.optLong("ActId");
				tag.actTag = tagObj.optString("ActTag");
				tag.actType = tagObj.optInt("ActType");
				tagResult.add(tag);
			}
		}
		return tagResult;
	}
}
