/*
 * Fetches the gift SKUs offered for one activity step in a shop and keeps them as a list of gift
 * models. Unlike the cart-changing requests, it extends the plain data source and holds a gift
 * list rather than a cart summary. The list is read through getGiftSkus after the response has
 * been parsed.
 */
package com.branoro.mall.shoppingcart.request;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.shoppingcart.model.CartGiftSku;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryGiftSkuRequest extends BaseDataSource {
	private long actId;
	private long stepId;
	private String fsId;
	private String regionCodes;

	/**
	 * Starts empty, so getGiftSkus returns an empty list before a reply arrives or after an error
	 * code.
	 */
	private List<CartGiftSku> giftSkus = new ArrayList<CartGiftSku>();

	public QueryGiftSkuRequest(Context context, String regionCodes, long actId, long stepId, String fsId, DataSourceListener listener) {
		super(context, listener);
		disableCacheWrite();
		this.regionCodes = regionCodes;
		this.actId = actId;
		this.stepId = stepId;
		this.fsId = fsId;
	}

	public List<CartGiftSku> getGiftSkus() {
		if(giftSkus == null)
			giftSkus = new ArrayList<CartGiftSku>();
		return giftSkus;
	}

	@Override
	protected void parseResponse(String responseBody) throws JSONException {
		JSONObject jb = new JSONObject(responseBody);
		int errorCode = JsonUtils.getErrorCode(jb);
		String errorMsg = JsonUtils.getErrorMessage(jb);
		setResultCode(errorCode);
		setLoadKey(errorMsg);
		if(!hasError()){
			JSONObject data = jb.optJSONObject("data");
			// A success reply with no data object is treated as having no gift list array.
			JSONArray ja = data == null ? null : data.optJSONArray("CartActGiftSkuList");
			// Parsing replaces the whole list; an absent array yields an empty list.
			giftSkus = CartParser.parseGiftSkus(ja);
		}
	}

	@NonNull
	@Override
	protected Request2 createBaseRequest() {
		String url = UrlUtils.buildApiUrl("/next/cart/queryactgiftsku");
		GetRequest request = new GetRequest(url);
		request.addParam("ActId", actId);
		request.addParam("StepId", stepId);
		// ActId, StepId and FsId are always sent, before the optional region codes.
		request.addParam("FsId", fsId);
		if(TextUtils.isEmpty(regionCodes))
			return request;
		String[] codes = regionCodes.split(",");
		// Three or more comma-separated parts are needed; with fewer, no region parameters are
		// added.
		if(codes.length > 2) {
			request.addParam("ProvinceCode", codes[0]);
			request.addParam("CityCode", codes[1]);
			request.addParam("RegionCode", codes[2]);
		}
		return request;
	}
}
