/*
 * Loads one after-sale record from the change_refund endpoint, identified by a deal id and an
 * after-sale id, and parses it into an AfterSaleDetail. parseResponse records the reply's error
 * code and message first. Only when hasError() reports none does it hand the afterSaleInfo object
 * to AfterSaleJsonParser.parseAfterSale, and createRequest then exposes the result.
 */
package com.branoro.mall.aftersale.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.aftersale.model.AfterSaleDetail;
import com.branoro.mall.aftersale.parser.AfterSaleJsonParser;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeRefundRequest extends BaseDataSource {

    private final String dealId;
    private final String afterSaleId;

    private AfterSaleDetail detail;

    public ChangeRefundRequest(Context context, String dealId, String afterSaleId, DataSourceListener listener) {
        super(context, listener);
        this.dealId = dealId;
        this.afterSaleId = afterSaleId;
    }

    /**
     * Returns the last successfully parsed detail; it is null until then, and an error reply keeps
     * the earlier value.
     */
    public AfterSaleDetail createRequest() {
        return detail;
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
            // Reads afterSaleInfo here, whereas GetAfterSaleInfoRequest reads data.
            detail = AfterSaleJsonParser.parseAfterSale(jObj.optJSONObject("afterSaleInfo"));
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/after_sale/change_refund");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("deal_id", dealId)
                .addParam("after_sale_id", afterSaleId);
        return request;
    }
}
