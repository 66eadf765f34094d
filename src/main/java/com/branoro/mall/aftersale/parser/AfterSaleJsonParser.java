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
     * Builds an AfterSaleDetail from one after-sale JSON object. Absent numeric keys read as 0 and
     * absent flags as false through the opt* getters, so a missing field never throws here; only
     * malformed nested arrays can raise JSONException.
     */
    public static AfterSaleDetail parseAfterSale(JSONObject afterSaleJSON) throws JSONException {
        AfterSaleDetail result = new AfterSaleDetail();
        result.afterSaleTypeName = JsonUtils.getStringOrNull(afterSaleJSON, "strAfterSaleType");
        result.afterSaleFee = afterSaleJSON.optLong("lAfterSaleFee");
        result.afterSaleType = afterSaleJSON.optInt("nAfterSaleType");

        ApplyReason reason = new ApplyReason();
        reason.id = afterSaleJSON.optInt("lApplyReasonId");
        reason.description = JsonUtils.getStringOrNull(afterSaleJSON, "strApplyReason");
        result.applyReason = reason;
        result.description = JsonUtils.getStringOrNull(afterSaleJSON, "strDescription");
        result.afterSaleId = afterSaleJSON.optLong("lAfterSaleId");
        result.itemNum = afterSaleJSON.optInt("lItemNum");
        result.itemState = afterSaleJSON.optInt("nItemState");
        result.maxApplicationNum = afterSaleJSON.optInt("nMaxApplicationNum");
        result.pictureUrls = parsePictureUrls(afterSaleJSON.optJSONArray("picList"));
        result.tradePayment = afterSaleJSON.optLong("nTradePayment");
        result.remainderPayment = afterSaleJSON.optLong("remainderPayment");
        result.buyNum = afterSaleJSON.optInt("nBuyNum");
        // The coupon, giftOrIntegral and isChangeBuyMainItemFlag fields arrive as integers, and
        // only the exact value 1 counts as true; 2 or -1 become false.
        result.coupon = afterSaleJSON.optInt("coupon") == 1;
        result.giftOrIntegral = afterSaleJSON.optInt("giftOrIntegral") == 1;
        result.afterSaleRecordId = afterSaleJSON.optLong("lAfterSaleRecordId");
        result.tradeState = afterSaleJSON.optInt("nTradeState");
        result.alipayAccount = JsonUtils.getStringOrNull(afterSaleJSON, "strAlipayAccount");
        result.alipayName = JsonUtils.getStringOrNull(afterSaleJSON, "strAlipayName");
        // Unlike the integer flags above, isGiftCard is read as a JSON boolean.
        result.giftCard = afterSaleJSON.optBoolean("isGiftCard");
        result.changeBuyMainItem = afterSaleJSON.optInt("isChangeBuyMainItemFlag") == 1;
        result.dealTypeText = JsonUtils.getStringOrNull(afterSaleJSON, "dealTypeText");

        // 校正购买数量和最大申请数量
        if (result.maxApplicationNum < 1) {
            // A missing or non-positive maximum falls back to the bought quantity, e.g.
            // nMaxApplicationNum 0 with nBuyNum 3 gives 3. This must run after buyNum is read.
            result.maxApplicationNum = result.buyNum;
        }

        // The key "resonArr" is spelled as the server sends it; correcting the spelling would
        // silently yield a null reasonMap.
        result.reasonMap = parseReasonGroups(afterSaleJSON.optJSONArray("resonArr"));
        return result;
    }

    /**
     * Groups reasons by the pair of after_sale_type and item_state. Returns null, not an empty
     * map, for a null or empty array. Each group must carry both integer keys or getInt throws; a
     * group without a "reason" array is stored with an empty list.
     */
    public static ReasonMap parseReasonGroups(JSONArray reasonGroupArray) throws JSONException {
        if (reasonGroupArray != null && reasonGroupArray.length() >= 1) {
            ReasonMap result = new ReasonMap();
            for (int i = 0; i < reasonGroupArray.length(); i++) {
                JSONObject reasonGroupObject = reasonGroupArray.getJSONObject(i);
                JSONArray reasonArray = reasonGroupObject.optJSONArray("reason");
                ReasonMap.ReasonKey key = new ReasonMap.ReasonKey();
                key.afterSaleType = reasonGroupObject.getInt("after_sale_type");
                key.itemState = reasonGroupObject.getInt("item_state");
                List<ApplyReason> dest = new ArrayList<>();
                if (reasonArray != null) {
                    for (int j = 0; j < reasonArray.length(); j++) {
                        JSONObject reasonObject = reasonArray.getJSONObject(j);
                        ApplyReason reason = new ApplyReason();
                        // Each reason requires an integer id, while desc may be absent and become
                        // null.
                        reason.id = reasonObject.getInt("id");
                        reason.description = JsonUtils.getStringOrNull(reasonObject, "desc");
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
     * Returns null for a null or empty array. Otherwise the result has one slot per entry, in
     * server order, and a slot is null when that entry has no strPictureUrl.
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
