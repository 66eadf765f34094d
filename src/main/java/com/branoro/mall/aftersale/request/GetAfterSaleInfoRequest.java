/*
 * Loads one after-sale record from the get_after_sale_info endpoint by deal id and after-sale id
 * and parses it into an AfterSaleDetail. parseResponse records the reply's error code and message
 * first. Only when hasError() reports none does it pass the reply's data object to
 * AfterSaleJsonParser.parseAfterSale, and createRequest exposes the parsed detail.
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

public class GetAfterSaleInfoRequest extends BaseDataSource {

    private final String dealId;
    private final String afterSaleId;

    private AfterSaleDetail detail;

    public GetAfterSaleInfoRequest(Context context, String dealId, String afterSaleId, DataSourceListener listener) {
        super(context, listener);
        this.dealId = dealId;
        this.afterSaleId = afterSaleId;
    }

    /**
     * Returns the last parsed detail. It is null before a successful reply, and an error reply
     * keeps the earlier value.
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
            detail = AfterSaleJsonParser.parseAfterSale(jObj.optJSONObject("data"));
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/after_sale/get_after_sale_info");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        request.addParam("deal_id", dealId)
                .addParam("after_sale_id", afterSaleId);
        return request;
    }
}
