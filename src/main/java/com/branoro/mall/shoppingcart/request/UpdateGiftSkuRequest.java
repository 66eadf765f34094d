/*
 * Changes the chosen gift SKU for an activity step and, on a success code, keeps the refreshed
 * cart from the reply as the summary. The constructor takes the region codes first and the
 * listener last, unlike the delete requests.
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

public class UpdateGiftSkuRequest extends CartRequest{
	private long actId;
	private long stepId;
	private String fiId;
	private String regionCodes;

	public UpdateGiftSkuRequest(Context context, String regionCodes, long actId, String fiId, long stepId,
								DataSourceListener listener) {
		super(context, listener);
		disableCacheWrite();
		this.regionCodes = regionCodes;
		this.actId = actId;
		this.fiId = fiId;
		this.stepId = stepId;
	}

	@Override
	protected void parseResponse(String responseBody) throws JSONException {
		JSONObject jb = new JSONObject(responseBody);
		int errorCode = JsonUtils.getErrorCode(jb);
		String errorMsg = JsonUtils.getErrorMessage(jb);
		setResultCode(errorCode);
		setLoadKey(errorMsg);
		// Only a success code leads to parsing; otherwise the previous summary value stays.
		if(!hasError()){
			JSONObject data = jb.optJSONObject("data");
			summary = CartParser.parseSummary(data);
		}
	}

	@NonNull
	@Override
	protected Request2 createBaseRequest() {
		String url = UrlUtils.buildApiUrl("/next/cart/updatecartactgiftsku");
		GetRequest request = new GetRequest(url);
		request.addParam("ActId", actId);
		request.addParam("FiId", fiId);
		// ActId, FiId and StepId are always sent; region parameters follow only when region codes
		// are present.
		request.addParam("StepId", stepId);
		if(TextUtils.isEmpty(regionCodes))
			return request;
		String[] codes = regionCodes.split(",");
		// At least three comma-separated parts are needed. For example, "a,b,c" sends a, b and c,
		// while "a,b" sends none.
		if(codes.length > 2) {
			request.addParam("ProvinceCode", codes[0]);
			request.addParam("CityCode", codes[1]);
			request.addParam("RegionCode", codes[2]);
		}
		return request;
	}
}
