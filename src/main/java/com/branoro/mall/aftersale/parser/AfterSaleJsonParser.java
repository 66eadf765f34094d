/*
 * Turns after-sale JSON from the server into model objects. parseAfterSale copies the flat fields
 * of one object into an AfterSaleDetail and builds its ApplyReason from the reason id and text
 * keys. It then fills image URLs through parsePictureUrls and reason groups through
 * parseReasonGroups. Missing top-level keys fall back to the opt defaults (0 or false) or to
 * whatever JsonUtils.getStringOrNull gives. The nested group and picture entries are read with
 * getJSONObject and getInt, so a malformed entry there throws JSONException to the caller.
 */
package com.branoro.mall.aftersale.parser;

import com.branoro.mall.aftersale.model.AfterSaleDetail;
import com.branoro.mall.aftersale.model.ApplyReason;
import com.branoro.mall.aftersale.model.ReasonMap;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 售后服务json解析器
 */
public class AfterSaleJsonParser {

    /**
     * Top-level numbers and flags use optInt, optLong and optBoolean, so an absent or non-numeric
     * key yields 0 or false instead of throwing; only the nested arrays can throw.
     */
    public static AfterSaleDetail parseAfterSale(JSONObject afterSaleJSON) throws JSONException {
        AfterSaleDetail result = new AfterSaleDetail();
        result.afterSaleNo = JsonUtils.getStringOrNull(afterSaleJSON, "strAfterSaleType");
        result.createTime = afterSaleJSON.optLong("lAfterSaleFee");
        result.afterSaleType = afterSaleJSON.optInt("nAfterSaleType");

        ApplyReason reason = new ApplyReason();
        reason.reasonId = afterSaleJSON.optInt("lApplyReasonId");
        reason.reasonText = JsonUtils.getStringOrNull(afterSaleJSON, "strApplyReason");
        result.reason = reason;
        result.description = JsonUtils.getStringOrNull(afterSaleJSON, "strDescription");
        result.orderId = afterSaleJSON.optLong("lAfterSaleId");
        result.itemNum = afterSaleJSON.optInt("lItemNum");
        result.refundState = afterSaleJSON.optInt("nItemState");
        result.itemCount = afterSaleJSON.optInt("nMaxApplicationNum");
        result.imageUrls = parsePictureUrls(afterSaleJSON.optJSONArray("picList"));
        result.totalFee = afterSaleJSON.optLong("nTradePayment");
        result.shippingFee = afterSaleJSON.optLong("remainderPayment");
        result.defaultItemCount = afterSaleJSON.optInt("nBuyNum");
        // Both flags are true only when the number is exactly 1; 0, 2 or a missing key all give
        // false.
        result.hasCoupon = afterSaleJSON.optInt("coupon") == 1;
        result.isGiftCard = afterSaleJSON.optInt("giftOrIntegral") == 1;
        result.buyerId = afterSaleJSON.optLong("lAfterSaleRecordId");
        result.applyStatus = afterSaleJSON.optInt("nTradeState");
        result.alipayAccount = JsonUtils.getStringOrNull(afterSaleJSON, "strAlipayAccount");
        result.alipayName = JsonUtils.getStringOrNull(afterSaleJSON, "strAlipayName");
        result.refundAlone = afterSaleJSON.optBoolean("isGiftCard");
        result.canModify = afterSaleJSON.optInt("isChangeBuyMainItemFlag") == 1;
        result.expressName = JsonUtils.getStringOrNull(afterSaleJSON, "dealTypeText");

        // 校正购买数量和最大申请数量
        if (result.itemCount < 1) {
            // Must run after defaultItemCount is read above: a missing or non-positive
            // "nMaxApplicationNum" falls back to "nBuyNum", e.g. 0 and 3 give itemCount 3.
            result.itemCount = result.defaultItemCount;
        }

        // Stays null when "resonArr" is absent or empty, so readers of reasonMap must check for
        // null.
        result.reasonMap = parseReasonGroups(afterSaleJSON.optJSONArray("resonArr"));
        return result;
    }

    /**
     * Adds one ReasonMap entry per group object, keyed by "after_sale_type" and "item_state"; both
     * use getInt, so a missing or non-integer value throws. A group without a "reason" array still
     * gets an empty list. Null or empty input returns null rather than an empty map.
     */
    public static ReasonMap parseReasonGroups(JSONArray reasonGroupArray) throws JSONException {
        if (reasonGroupArray != null && reasonGroupArray.length() >= 1) {
            ReasonMap result = new ReasonMap();
            for (int i = 0; i < reasonGroupArray.length(); i++) {
                JSONObject reasonGroupObject = reasonGroupArray.getJSONObject(i);
                JSONArray reasonArray = reasonGroupObject.optJSONArray("reason");
                ReasonMap.ReasonKey key = new ReasonMap.ReasonKey();
                key.itemNum = reasonGroupObject.getInt("after_sale_type");
                key.buyNum = reasonGroupObject.getInt("item_state");
                List<ApplyReason> dest = new ArrayList<>();
                if (reasonArray != null) {
                    for (int j = 0; j < reasonArray.length(); j++) {
                        JSONObject reasonObject = reasonArray.getJSONObject(j);
                        ApplyReason reason = new ApplyReason();
                        // A reason lacking a numeric "id" throws and aborts the whole parse, not
                        // just this group.
                        reason.reasonId = reasonObject.getInt("id");
                        reason.reasonText = JsonUtils.getStringOrNull(reasonObject, "desc");
                        dest.add(reason);
                    }
                }
                result.putReasons(key, dest);
            }
            return result;
        }
        return null;
    }

    /**
     * Keeps array order, one slot per entry, and returns null for an absent or empty array; an
     * entry that is not an object throws.
     */
    private static String[] parsePictureUrls(JSONArray picArray) throws JSONException {
        if (picArray != null && picArray.length() >= 1) {
            String[] urls = new String[picArray.length()];
            for (int i = 0; i < picArray.length(); i++) {
                JSONObject picObject = picArray.getJSONObject(i);
                urls[i] = JsonUtils.getStringOrNull(picObject, "strPictureUrl");
            }
            return urls;
        }
        return null;
    }
}
