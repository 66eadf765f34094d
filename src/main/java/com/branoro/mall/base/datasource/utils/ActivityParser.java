/*
 * Builds a ProductActiveInfo from one activity JSON object by copying each field from a fixed key.
 * Numbers go through JSONObject.optLong or optInt, which give 0 for a missing or non-numeric key.
 * Times go through JsonUtils.getSecondsAsMillis and strings through JsonUtils.getStringOrNull. The
 * class keeps no state, and each call returns a new object.
 */
package com.branoro.mall.base.datasource.utils;

import com.branoro.mall.product.model.ProductActiveInfo;

import org.json.JSONObject;

public class ActivityParser {

	/**
	 * Returns null for null input, so callers must check the result. Otherwise every field is set,
	 * and an absent numeric key leaves 0 or false.
	 */
	public static ProductActiveInfo parseActivity(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		ProductActiveInfo result = new ProductActiveInfo();

		result.icSkuId = jsonObject.optLong("lIcSkuId");
		result.disSkuId = jsonObject.optLong("lDisSkuId");
		result.distributorId = jsonObject.optLong("lDistributorId");
		result.activeId = jsonObject.optLong("lActiveId");
		result.itemPropertyMask = jsonObject.optInt("lItemPropertyMask");
		result.itemStatus = jsonObject.optInt("nItemStatus");
		result.activeStatus = jsonObject.optInt("nActiveStatus");
		result.preheatTime = JsonUtils.getSecondsAsMillis(jsonObject,
				"lPreheatTime");
		result.startTime = JsonUtils
				.getSecondsAsMillis(jsonObject, "lStartTime");
		result.endTime = JsonUtils.getSecondsAsMillis(jsonObject, "lEndTime");
		result.quota = jsonObject.optInt("nQuota");
		result.discount = jsonObject.optInt("lDiscount");
		result.discountFee = jsonObject.optLong("lDiscountFee");
		result.activeFee = jsonObject.optLong("lActiveFee");
		result.activeType = jsonObject.optInt("nActiveType");
		result.activeName = JsonUtils
				.getStringOrNull(jsonObject, "strActiveTypeName");
		result.activeTitle = JsonUtils
				.getStringOrNull(jsonObject, "strActiveTitle");
		result.activeTag = JsonUtils.getStringOrNull(jsonObject, "strActiveTag");
		// nCloseTime is scaled by 1000 by hand in int arithmetic rather than through
		// getSecondsAsMillis; for example 90 becomes 90000.
		result.closeTime = jsonObject.optInt("nCloseTime") * 1000;
		// Any nonzero value counts as true here, while hasPreheat below needs exactly 1; for
		// example 2 sets isDisplayActiveFee but would not set hasPreheat.
		result.isDisplayActiveFee = jsonObject.optInt("nIsDisplayActiveFee") != 0;
		result.activePropertyMask = jsonObject.optInt("lActivePropertyMask");

		// From here on the JSON key names do not match the target field names; the pairing is
		// fixed only by these lines, so keep it when renaming either side.
		result.lockedStock = jsonObject.optLong("lEarnest");
		result.minOrder = jsonObject.optInt("lSoldStock");
		result.maxOrder = jsonObject.optInt("lTotalStock");
		result.preheatEndTime = JsonUtils.getSecondsAsMillis(jsonObject,
				"lEarnestStartTime");
		result.orderingEndTime = JsonUtils.getSecondsAsMillis(jsonObject,
				"lEarnestEndTime");
		result.reserveTime = JsonUtils.getSecondsAsMillis(jsonObject,
				"lFinalMoneyStartTime");
		result.closeFlag = JsonUtils.getSecondsAsMillis(jsonObject,
				"lFinalMoneyEndTime");
		result.hasPreheat = jsonObject.optInt("nIsDisplayNormalBuy") == 1;

		// 最终支付价格
		result.sortWeight = jsonObject.optLong("lFinalMoney");
		result.reserveStock = jsonObject.optLong("lPreLockStock");

		return result;
	}

}
