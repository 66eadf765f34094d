/*
 * Sends an existing after-sale form, including its after-sale id, to the modify_after_sale
 * endpoint. createBaseRequest builds the parameters from the form. parseResponse records the
 * reply's error code and message first and, only when hasError() reports none, reads the
 * after-sale id and buyer id from the reply's data object into private fields. Unlike the create
 * and change requests, nothing is copied back into the form.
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

public class ModifyAfterSaleRequest extends BaseDataSource {

    private AfterSaleForm form;

    public ModifyAfterSaleRequest(Context context, AfterSaleForm form
            , DataSourceListener listener) {
        super(context, listener);
        this.form = form;
        disableCacheWrite();
    }

    private long buyerId;
    /**
     * Kept as a long here and read with optLong, unlike the String id in the create and change
     * requests.
     */
    private long afterSaleId;

    @Override
    protected void parseResponse(String httpRawData) throws JSONException {
        JSONObject jobj = new JSONObject(httpRawData);
        int errorCode = JsonUtils.getErrorCode(jobj);
        String errorMsg = JsonUtils.getErrorMessage(jobj);
        setResultCode(errorCode);
        setLoadKey(errorMsg);
        if (!hasError()) {
            // A successful reply is expected to carry data; it is read without a null check.
            JSONObject data = jobj.optJSONObject("data");
            afterSaleId = data.optLong("lAfterSaleId");
            buyerId = data.optLong("lBuyerId");
        }
    }
    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/after_sale/modify_after_sale");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        // Sends item_state alongside the core fields. Optional text fields go only when non-empty,
        // images only when non-null, and reason text and id only when a reason is set.
        request.addParam("after_sale_id", form.afterSaleId)
                .addParam("deal_id", form.dealId)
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
