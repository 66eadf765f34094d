/*
 * Sends an out-of-stock registration for an item and records only the reply's result code and
 * message. setParams must be called first, because createBaseRequest reads the three stored
 * values.
 */
package com.branoro.mall.product.detail;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缺货登记
 */
public class StockRegisterLoader extends BaseDataSource
{
    private String itemId;
    private long sellerId;
    private String addrCode;

    public StockRegisterLoader(Context context, DataSourceListener listener)
    {
        super(context, listener);
    }

    @Override
    protected void parseResponse(String responseBody) throws JSONException
    {
        // No data is read from the reply; success or failure is carried only by the code and
        // message.
        JSONObject response = new JSONObject(responseBody);
        int resultCode = JsonUtils.getErrorCode(response);
        String loadKey = JsonUtils.getErrorMessage(response);
        setResultCode(resultCode);
        setLoadKey(loadKey);
    }

    /**
     * 设置缺货登记参数
     */
    public void setParams(String itemId, long sellerId, String addrCode)
    {
        this.itemId = itemId;
        this.sellerId = sellerId;
        this.addrCode = addrCode;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest()
    {
        String url = UrlUtils.buildApiUrl("/shop_app/app_detail/add_stock_register");
        GetRequest request = new GetRequest(url);

        request.addParam("itemid", itemId);
        // sellerid is left off for a zero or negative id, while itemid and addrcode are always
        // sent.
        if (sellerId > 0)
        {
            request.addParam("sellerid", sellerId);
        }
        request.addParam("addrcode", addrCode);

        return request;
    }
}
