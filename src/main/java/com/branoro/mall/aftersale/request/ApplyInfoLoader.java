/*
 * Fetches the application details for one order and turns them into an AfterSaleApplyInfo.
 * createBaseRequest targets the after_sale/application endpoint with the order's deal_id.
 * parseResponse first records the reply's error code and message on the base data source. Only
 * when hasError() then reports none does it build a new AfterSaleApplyInfo from the reply's data
 * object, including reason groups parsed by AfterSaleJsonParser. Callers read the result through
 * createRequest once loading has finished.
 */
package com.branoro.mall.aftersale.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.aftersale.model.AfterSaleApplyInfo;
import com.branoro.mall.aftersale.parser.AfterSaleJsonParser;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyInfoLoader extends BaseDataSource {

    private final String dealId;

    private AfterSaleApplyInfo applyInfo;


    public ApplyInfoLoader(Context context, String dealId, DataSourceListener listener) {
        super(context, listener);
        this.dealId = dealId;
    }

    /**
     * Returns the info from the last successful parse. It is null before any, and an error reply
     * leaves the earlier value in place.
     */
    public AfterSaleApplyInfo createRequest() {
        return applyInfo;
    }

    @Override
    protected void parseResponse(String httpRawData) throws JSONException {
        JSONObject jObj = new JSONObject(httpRawData);
        int errorCode = JsonUtils.getErrorCode(jObj);
        String errorMsg = JsonUtils.getErrorMessage(jObj);
        setResultCode(errorCode);
        setLoadKey(errorMsg);

        // parse result
        if (!hasError()) {
            // A successful reply is expected to carry this data object, since the reads below use
            // it without a null check.
            JSONObject root = jObj.optJSONObject("data");

            applyInfo = new AfterSaleApplyInfo();
            applyInfo.tradeState = root.optInt("nTradeState");
            applyInfo.buyNum = root.optInt("nBuyNum");
            applyInfo.maxApplicationNum = root.optInt("nMaxApplicationNum");
            applyInfo.tradeTotalFee = root.optLong("nTradeTotalFee");
            applyInfo.tradePayment = root.optLong("nTradePayment");

            // Flags arrive as integers where only 1 means true; a missing key reads as 0, so
            // false.
            applyInfo.coupon = root.optInt("coupon") == 1;
            applyInfo.giftOrIntegral = root.optInt("giftOrIntegral") == 1;
            applyInfo.remainderPayment = root.optLong("remainderPayment");

            // Reasons are read from the resonArr key exactly as spelled.
            applyInfo.reasonMap = AfterSaleJsonParser.parseReasonGroups(root.optJSONArray("resonArr"));

            applyInfo.isGiftCard = root.optBoolean("isGiftCard");
            applyInfo.changeBuyMainItemFlag = root.optInt("isChangeBuyMainItemFlag") == 1;

            applyInfo.dealTypeText = JsonUtils.getStringOrNull(root, "dealTypeText");
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/after_sale/application");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("deal_id", dealId);
        return request;
    }
}
