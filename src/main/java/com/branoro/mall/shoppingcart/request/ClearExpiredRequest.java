/*
 * Asks the server to clear expired cart SKUs and, on success, keeps the refreshed cart it returns
 * as the summary. An optional region string adds province, city and region parameters.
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

public class ClearExpiredRequest extends CartRequest {

	/**
	 * Comma-separated codes in province, city, region order; may be empty.
	 */
	private String regionCodes;

	public ClearExpiredRequest(Context context, DataSourceListener listener, String regionCodes) {
		super(context, listener);
		this.regionCodes = regionCodes;
		disableCacheWrite();
	}

	@Override
	protected void parseResponse(String responseBody) throws JSONException {
		JSONObject root = new JSONObject(responseBody);
		int errorCode = JsonUtils.getErrorCode(root);
		String errorMsg = JsonUtils.getErrorMessage(root);
		setResultCode(errorCode);
		setLoadKey(errorMsg);
		// The summary is parsed only when the error code marks success, so a failed call leaves
		// summary untouched.
		if (!hasError()) {
			JSONObject data = root.optJSONObject("data");
			summary = CartParser.parseSummary(data);
		}
	}

	@NonNull
	@Override
	protected Request2 createBaseRequest() {
		String url = UrlUtils.buildApiUrl("/next/cart/clearexpirecartskuv2");
		GetRequest request = new GetRequest(url);
		if(TextUtils.isEmpty(regionCodes))
			return request;
		String[] codes = regionCodes.split(",");
		// Region parameters are sent only when at least three parts exist. For example, "a,b" adds
		// none, while "a,b,c,d" sends a, b and c and ignores d.
		if(codes.length > 2) {
			request.addParam("ProvinceCode", codes[0]);
			request.addParam("CityCode", codes[1]);
			request.addParam("RegionCode", codes[2]);
		}
		return request;
	}
}
