/*
 * Deletes cart SKUs named by a fiid string and, on success, stores the refreshed cart from the
 * reply as the summary, handling the reply the same way as the other cart-changing requests.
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

public class DeleteSkuRequest extends CartRequest {
	private String regionCodes;
	/**
	 * Passed unchanged as FiIds; any joining of several ids is left to the caller.
	 */
	private String fiIds;

	public DeleteSkuRequest(Context context, DataSourceListener listener,
	                        String regionCodes, String fiids) {
		super(context, listener);
		this.fiIds = fiids;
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
		// Data is parsed only after a success code; a missing data object still gives an empty
		// summary through the parser.
		if (!hasError()) {
			JSONObject jb = root.optJSONObject("data");
			summary = CartParser.parseSummary(jb);
		}
	}

	@NonNull
	@Override
	protected Request2 createBaseRequest() {
		String url = UrlUtils.buildApiUrl("/next/cart/delcartskuv2");
		GetRequest request = new GetRequest(url);
		// FiIds is added before the region check, so it is sent even without region codes.
		request.addParam("FiIds", fiIds);
		if(TextUtils.isEmpty(regionCodes))
			return request;
		String[] codes = regionCodes.split(",");
		// Region codes are split on commas and used only when at least three parts exist; any
		// extra parts are dropped.
		if(codes.length > 2) {
			request.addParam("ProvinceCode", codes[0]);
			request.addParam("CityCode", codes[1]);
			request.addParam("RegionCode", codes[2]);
		}
		return request;
	}
}
