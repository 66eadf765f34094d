/*
 * Sends a GET request that changes which promotion activity a single cart item is tied to, then
 * reads the updated cart summary from the reply. The constructor stores the region, activity id
 * and item id, and disables cache writes. createBaseRequest turns those fields into query
 * parameters. parseResponse records the error code and message first, and fills summary only when
 * hasError reports success.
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

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCartActivityRequest extends CartRequest {

    private String regionCodes;
    private long activityId;
    private String fiId;

    public UpdateCartActivityRequest(Context context, String regionCodes, long activityId, String fiId,
                                     DataSourceListener dataSourceListener) {
        super(context, dataSourceListener);
        disableCacheWrite();
        this.regionCodes = regionCodes;
        this.activityId = activityId;
        this.fiId = fiId;
    }

    @Override
    protected void parseResponse(final String jsonString) throws JSONException {
        JSONObject responseObject = new JSONObject(jsonString);
        int errorCode = JsonUtils.getErrorCode(responseObject);
        String errorMessage = JsonUtils.getErrorMessage(responseObject);
        setResultCode(errorCode);
        setLoadKey(errorMessage);

        // On error, summary is not assigned, so it keeps whatever value it held before this
        // response.
        if (!hasError())
            summary = CartParser.parseSummary(responseObject.optJSONObject("data"));
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        String url = UrlUtils.buildApiUrl("/next/cart/updatecartskuactid");
        GetRequest request = new GetRequest(url);

        request.addParam("ActId", activityId);
        request.addParam("FiId", fiId);

        // regionCodes holds "province,city,region"
        if (!TextUtils.isEmpty(regionCodes)) {
            String[] parts = regionCodes.split(",");
            // Region parameters are sent only when the string splits into at least three parts:
            // "a,b,c" sends all three, "a,b,c,d" ignores "d", and "a,b" sends none of them.
            // String.split drops trailing empty strings, so "a,b," also yields two parts and sends
            // nothing.
            if (parts.length > 2) {
                request.addParam("ProvinceCode", parts[0]);
                request.addParam("CityCode", parts[1]);
                request.addParam("RegionCode", parts[2]);
            }
        }

        return request;
    }
}
