/*
 * Sends a filled-in after-sale form, together with a deal id and an event id, to the
 * check_refund_alone endpoint. It keeps the reply's nRefundAlone answer as a boolean.
 * parseResponse records the reply's error code and message first and reads that answer only when
 * hasError() reports none. createRequest returns the flag after loading.
 */
package com.branoro.mall.aftersale.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.aftersale.model.AfterSaleForm;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRefundAloneRequest extends BaseDataSource {

    private String dealId;

    private int eventId;

    private AfterSaleForm form;

    private boolean refundAlone;

    public CheckRefundAloneRequest(Context context, String dealId, int eventId
            , AfterSaleForm form, DataSourceListener listener) {
        super(context, listener);
        this.dealId = dealId;
        this.eventId = eventId;
        this.form = form;
    }

    /**
     * False until a successful reply has been parsed; an error reply leaves the earlier value.
     */
    public boolean createRequest() {
        return refundAlone;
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
            // Only 1 counts as true; a missing key reads as 0.
            refundAlone = jObj.optInt("nRefundAlone") == 1;
        }
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/after_sale/check_refund_alone");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        // Every parameter is added unconditionally, so form.reason must be set before this is
        // built. deal_id comes from the constructor argument rather than form.dealId.
        request.addParam("deal_id", dealId)
                .addParam("event_id",eventId)
                .addParam("after_sale_type",form.afterSaleType)
                .addParam("item_num",form.itemNum)
                .addParam("after_sale_fee", form.afterSaleFee)
                .addParam("item_state", form.itemState)
                .addParam("apply_reason", form.reason.reasonText)
                .addParam("apply_reason_id", form.reason.reasonId)
                .addParam("description", form.description)
                .addParam("alipay_account", form.alipayAccount)
                .addParam("alipay_name", form.alipayName)
                .addParam("after_sale_id", form.afterSaleId);
        return request;
    }
}
