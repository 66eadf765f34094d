/*
 * Posts an after-sale record's express parameters to the send_back_after_sale endpoint, taking
 * every value from the fields of a Shop object. parseResponse records the reply's error code and
 * message first. Only when hasError() reports none does it read the after-sale id and buyer id,
 * and only if the reply includes afterSaleInfo. Cache writes are disabled in the constructor.
 */
package com.branoro.mall.aftersale.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.model.Shop;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBackAfterSaleRequest extends BaseDataSource {

    /**
     * Every request value is taken from this object's fields; createBaseRequest shows how each is
     * mapped.
     */
    private Shop expressForm;

    public SendBackAfterSaleRequest(Context context, Shop expressForm
            , DataSourceListener listener) {
        super(context, listener);
        this.expressForm = expressForm;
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
            // The reply's afterSaleInfo is optional; without it the fields keep their earlier
            // values.
            if (data != null) {
                afterSaleId = data.optString("lAfterSaleId");
                buyerId = data.optLong("lBuyerId");
            }
        }
    }
    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/midea_app/after_sale/send_back_after_sale");
        AbsoluteUrlRequest request = new AbsoluteUrlRequest(url);
        // Mapping: id to deal_id, name to after_sale_id, level to express_id, logoUrl to
        // express_name, address to express_num, createTime to express_price, and tags to img_url
        // only when non-null.
        request.addParam("deal_id", expressForm.id)
                .addParam("after_sale_id",expressForm.name)
                .addParam("express_id",expressForm.level)
                .addParam("express_name", expressForm.logoUrl)
                .addParam("express_num", expressForm.address)
                .addParam("express_price", expressForm.createTime)
                .addParamIf("img_url", expressForm.tags, expressForm.tags != null);
        return request;
    }
}
