/*
 * Removes the gift SKUs of one activity from the cart and, on success, stores the refreshed cart
 * the server returns. The activity id is always sent; region codes are added only when they are
 * present and complete.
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

/**
 * 删除赠品
 */
public class DeleteGiftSkuRequest extends CartRequest {
	private String regionCodes;
	/**
	 * Sent as ActId to name the activity whose gifts are removed.
	 */
	private long actId;

	public DeleteGiftSkuRequest(Context context, DataSourceListener listener,
	                            String regionCodes, long actId) {
		super(context, listener);
		this.actId = actId;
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
		// On an error code the reply's data is ignored and summary is not touched.
		if (!hasError()) {
			JSONObject jb = root.optJSONObject("data");
			summary = CartParser.parseSummary(jb);
		}
	}

	@NonNull
	@Override
	protected Request2 createBaseRequest() {
		String url = UrlUtils.buildApiUrl("/next/cart/delcartactgiftsku");
		GetRequest request = new GetRequest(url);
		// ActId is added before the region check, so it is sent even when region codes are empty.
		request.addParam("ActId", actId);
		if(TextUtils.isEmpty(regionCodes))
			return request;
		String[] codes = regionCodes.split(",");
		// Fewer than three comma-separated parts adds no region parameters at all.
		if(codes.length > 2) {
			request.addParam("ProvinceCode", codes[0]);
			request.addParam("CityCode", codes[1]);
			request.addParam("RegionCode", codes[2]);
		}
		return request;
	}
}
