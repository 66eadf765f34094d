/*
 * Loads the full cart list and, on a success code, stores the parsed cart as the summary. Region
 * codes are not taken in the constructor but set through saveResponseQuietly, which must be called
 * before the request is built for them to be sent.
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

public class QuerySkuListRequest extends CartRequest {

	/**
	 * Null until saveResponseQuietly is called; while null, the request carries no region
	 * parameters.
	 */
	private String regionCodes;

	public QuerySkuListRequest(Context context, DataSourceListener listener) {
		super(context, listener);
		disableCacheWrite();
	}

	@Override
	protected void parseResponse(String responseBody) throws JSONException {
		JSONObject root = new JSONObject(responseBody);
		int errorCode = JsonUtils.getErrorCode(root);
		String errorMsg = JsonUtils.getErrorMessage(root);
		setResultCode(errorCode);
		setLoadKey(errorMsg);
		if (!hasError()) {
			JSONObject data = root.optJSONObject("data");
			summary = CartParser.parseSummary(data);
		}
	}

	@NonNull
	@Override
	protected Request2 createBaseRequest() {
		String url = UrlUtils.buildApiUrl("/next/cart/querycartskulistv2");
		GetRequest request = new GetRequest(url);
		if(TextUtils.isEmpty(regionCodes))
			return request;
		String[] codes = regionCodes.split(",");
		if(codes.length > 2) {
			request.addParam("ProvinceCode", codes[0]);
			request.addParam("CityCode", codes[1]);
			request.addParam("RegionCode", codes[2]);
		}
		return request;
	}

	/**
	 * Only stores the region codes for the next createBaseRequest; it sends and saves nothing
	 * else.
	 */
	public void saveResponseQuietly(String regionCodes){
		this.regionCodes = regionCodes;
	}
}
