/*
 * Changes the quantity of one cart item and parses the cart summary that comes back. setCartParams
 * must be called before the request is built, because it supplies the item id, the quantity and
 * the region codes that createBaseRequest sends. After a successful parse, distributorSkuId is
 * copied into the skuRemark of the matching item in the new summary. Errors only record the code
 * and message.
 */
package com.branoro.mall.shoppingcart.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.shoppingcart.model.ActGroup;
import com.branoro.mall.shoppingcart.model.CartSku;
import com.branoro.mall.shoppingcart.model.ShopGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCartNumRequest extends CartRequest {

    private String regionCodes;
    private String fiId;
    private int skuNum;
    private String distributorSkuId;

    public UpdateCartNumRequest(Context context, DataSourceListener dataSourceListener) {
        super(context, dataSourceListener);
        disableCacheWrite();
    }

    @Override
    protected void parseResponse(final String jsonString) throws JSONException {
        JSONObject responseObject = new JSONObject(jsonString);
        int errorCode = JsonUtils.getErrorCode(responseObject);
        String errorMessage = JsonUtils.getErrorMessage(responseObject);
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        if (!hasError()) {
            summary = CartParser.parseSummary(responseObject.optJSONObject("data"));
            // Searches every shop group and activity group for items whose fiId matches the one
            // sent. The break leaves only the innermost loop, so the search moves on to later
            // activity groups and shops. If the same fiId appears in several groups, each of them
            // gets the remark. When fiId is null, nothing matches.
            for (ShopGroup shopGroup : summary.shopGroups) {
                for (ActGroup actGroup : shopGroup.actGroups) {
                    for (CartSku sku : actGroup.skus) {
                        if (fiId != null && fiId.equals(sku.fiId)) {
                            sku.skuRemark = distributorSkuId;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only stores the values. Nothing is sent until createBaseRequest runs, which reads them.
     */
    public void setCartParams(String regionCodes, String fiId, int skuNum, String distributorSkuId) {
        this.fiId = fiId;
        this.regionCodes = regionCodes;
        this.skuNum = skuNum;
        this.distributorSkuId = distributorSkuId;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/next/cart/updatecartskunumv2");
        GetRequest request = new GetRequest(url);

        request.addParam("FiId", fiId);
        // skuNum is sent as DisSkuNum exactly as passed, with no range check here.
        request.addParam("DisSkuNum", skuNum);

        // regionCodes holds "province,city,region"
        if (!TextUtils.isEmpty(regionCodes)) {
            String[] parts = regionCodes.split(",");
            // Region codes are sent only when the string has at least three parts, e.g. "a,b,c".
            // With "a,b", or "a,b," where split drops the trailing empty part, none of the three
            // are sent.
            if (parts.length > 2) {
                request.addParam("ProvinceCode", parts[0]);
                request.addParam("CityCode", parts[1]);
                request.addParam("RegionCode", parts[2]);
            }
        }

        return request;
    }
}
