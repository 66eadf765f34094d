/*
 * Sets the checked state of cart items at one of three scopes: the whole cart, one distributor, or
 * a single item. Exactly one of the three setters has to be called before the request is built,
 * because together they decide both the endpoint and the parameters. createBaseRequest reads the
 * fields those setters leave behind. parseResponse stores the error code and message, and parses
 * the returned cart summary only on success.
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

public class UpdateCartCheckRequest extends CartRequest {

    private String fiId;
    private String regionCodes;
    private long distributorId;
    private boolean checked;
    /**
     * When true, the bulk endpoint is used. setAllCheck and setDistributorCheck both set this, and
     * they differ only in distributorId.
     */
    private boolean allMode;

    public UpdateCartCheckRequest(Context context, DataSourceListener dataSourceListener) {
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

        if (!hasError())
            summary = CartParser.parseSummary(responseObject.optJSONObject("data"));
    }

    public void setAllCheck(String regionCodes, boolean status) {
        this.regionCodes = regionCodes;
        this.checked = status;
        // A distributorId of 0 means no DistributorId parameter is sent, so the bulk call covers
        // the whole cart.
        this.distributorId = 0;
        this.fiId = "";
        this.allMode = true;
    }

    public void setDistributorCheck(String regionCodes, boolean status, long distributorId) {
        this.regionCodes = regionCodes;
        this.allMode = true;
        this.checked = status;
        this.fiId = "";
        // Only a positive id narrows the bulk update to one distributor; see createBaseRequest.
        this.distributorId = distributorId;
    }

    /**
     * Per-item mode: only this setter clears allMode and supplies the FiId that the per-item
     * endpoint sends.
     */
    public void setFiCheck(String regionCodes, boolean status, String fiId) {
        this.regionCodes = regionCodes;
        this.allMode = false;
        this.checked = status;
        this.fiId = fiId;
        this.distributorId = 0;
    }

    @NonNull
    @Override
    protected Request2 createBaseRequest() {
        // allMode is false by default, so if no setter has run, the per-item endpoint is chosen.
        String path = allMode ? "/next/cart/updateallcheckstatev2" : "/next/cart/updatecartskucheckstatev2";
        String url = UrlUtils.buildApiUrl(path);
        GetRequest request = new GetRequest(url);
        // The boolean is sent as 1 for checked and 0 for unchecked.
        request.addParam("IsCheck", checked ? 1 : 0);
        if (allMode) {
            // Ids of 0 or below send no DistributorId, so the bulk update applies to the whole
            // cart.
            if (distributorId > 0) {
                request.addParam("DistributorId", distributorId);
            }
        } else {
            request.addParam("FiId", fiId);
        }
        // regionCodes holds "province,city,region"
        if (!TextUtils.isEmpty(regionCodes)) {
            String[] parts = regionCodes.split(",");
            // At least three comma-separated parts are needed: "a,b,c" sends all three codes,
            // while "a,b" or "a,b," (a trailing empty part is dropped by split) sends none.
            if (parts.length > 2) {
                request.addParam("ProvinceCode", parts[0]);
                request.addParam("CityCode", parts[1]);
                request.addParam("RegionCode", parts[2]);
            }
        }

        return request;
    }
}
