/*
 * Submits an edited after-sale form to the change_after_sale endpoint and, on success, copies the
 * after-sale id from the reply back into that same form. createBaseRequest builds the parameters
 * from the form. parseResponse records the reply's error code and message first and reads
 * afterSaleInfo only when hasError() reports none. Cache writes are disabled in the constructor,
 * and the reply's id and buyer id are kept in private fields.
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

public class ChangeAfterSaleRequest extends BaseDataSource {

    /**
     * Shared with the caller: parseResponse writes the returned id back into this object.
     */
    private AfterSaleForm form;

    public ChangeAfterSaleRequest(Context context, AfterSaleForm form
            , DataSourceListener listener) {
        super(context, listener);
        this.form = form;
        disableCacheWrite();
    }

    private long buyerId;
    private String afterSaleId;

    @Override
    protected void parseResponse(String httpRawData) throws JSONException {
        JSONObject jobj = new JSONObject(httpRawData);
        int errorCode = JsonUtils.getErrorCode(jobj);
        String errorMsg = JsonUtils.getErrorMessage(jobj);
        setResultCode(errorCode);
        setLoadKey(errorMsg);
        if (!hasError()) {
            JSONObject data = jobj.optJSONObject("afterSaleInfo");
            // When afterSaleInfo is absent, the form assignment below still runs, copying the
            // field's earlier value (null on first use) into the form.
            if (data != null) {
                afterSaleId = data.optString("lAfterSaleId");
                buyerId = data.optLong("lBuyerId");
            }
            //将afterSaleId带回form对象
            this.form.afterSaleId = afterSaleId;
        }
    }
    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/after_sale/change_after_sale");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        // The four core fields are always sent. Description and Alipay fields go only when
        // non-empty, and images only when the array is non-null.
        request.addParam("after_sale_id", form.afterSaleId)
                .addParam("deal_id", form.dealId)
                .addParam("item_num", form.itemNum)
                .addParam("after_sale_fee", form.afterSaleFee)
                .addParamIf("description", form.description, !TextUtils.isEmpty(form.description))
                .addParamIf("alipay_account", form.alipayAccount, !TextUtils.isEmpty(form.alipayAccount))
                .addParamIf("alipay_name", form.alipayName, !TextUtils.isEmpty(form.alipayName))
                .addParamIf("img_url", form.imageUrls, form.imageUrls != null);
        // Reason text and id are sent together, and both are skipped when no reason is set.
        if (form.reason != null) {
            request.addParam("apply_reason", form.reason.reasonText)
                    .addParam("apply_reason_id", form.reason.reasonId);
        }
        return request;
    }
}
