/*
 * Creates a new after-sale application from an AfterSaleForm through the create_after_sale
 * endpoint. createBaseRequest turns the form into request parameters. parseResponse records the
 * reply's error code and message first and, only when hasError() reports none, reads the new
 * after-sale id and buyer id from the reply's data object. The id is exposed through
 * getAfterSaleId and written into the form. Change, modify and refund-alone requests later built
 * from that same form therefore send it as after_sale_id.
 */
package com.branoro.mall.aftersale.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.aftersale.model.AfterSaleForm;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAfterSaleRequest extends BaseDataSource {

    private AfterSaleForm form;

    public CreateAfterSaleRequest(Context context, AfterSaleForm form
            , DataSourceListener listener) {
        super(context, listener);
        this.form = form;
        disableCacheWrite();
    }

    private long buyerId;
    private String afterSaleId;

    /**
     * Null until a successful reply has been parsed.
     */
    public String getAfterSaleId() {
        return afterSaleId;
    }

    @Override
    protected void parseResponse(String httpRawData) throws JSONException {
        JSONObject jobj = new JSONObject(httpRawData);
        int errorCode = JsonUtils.getErrorCode(jobj);
        String errorMsg = JsonUtils.getErrorMessage(jobj);
        setResultCode(errorCode);
        setLoadKey(errorMsg);
        if (!hasError()) {
            // Reads data here, unlike the afterSaleInfo object read by the change and send-back
            // requests. It is used without a null check, so a successful reply must include it.
            JSONObject data = jobj.optJSONObject("data");
            afterSaleId = data.optString("lAfterSaleId");
            buyerId = data.optLong("lBuyerId");
            //将afterSaleId带回form对象
            this.form.afterSaleId = afterSaleId;
        }
    }
    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/after_sale/create_after_sale");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        // No after_sale_id is sent, since the id comes from the reply. Optional fields follow the
        // same empty and null rules as the change and modify requests.
        request.addParam("deal_id", form.dealId)
                .addParam("after_sale_type", form.afterSaleType)
                .addParam("item_num", form.itemNum)
                .addParam("after_sale_fee", form.afterSaleFee)
                .addParam("item_state", form.itemState)
                .addParamIf("description", form.description, !TextUtils.isEmpty(form.description))
                .addParamIf("alipay_account", form.alipayAccount, !TextUtils.isEmpty(form.alipayAccount))
                .addParamIf("alipay_name", form.alipayName, !TextUtils.isEmpty(form.alipayName))
                .addParamIf("img_url", form.imageUrls, form.imageUrls != null);
        if (form.reason != null) {
            request.addParam("apply_reason", form.reason.reasonText)
                    .addParam("apply_reason_id", form.reason.reasonId);
        }
        return request;
    }
}
