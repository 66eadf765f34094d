/*
 * Sends a batch add-to-favorites call for a list of fiid values as a GET request and keeps only
 * the server's result code and message, with cache writing switched off in the constructor.
 */
package com.branoro.mall.shoppingcart.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.base.datasource.request.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量收藏
 */
public class AddFavoritesRequest extends BaseDataSource {

	/**
	 * Passed unchanged as the single fiidlist query parameter; the class does not split or check
	 * it.
	 */
	private String fiIdList; //fiid列表

	public AddFavoritesRequest(Context context, DataSourceListener listener, String fiIdList) {
		super(context, listener);
		this.fiIdList = fiIdList;
		disableCacheWrite();
	}

	public String getFiIdList() {
		return fiIdList;
	}

	@Override
	protected void parseResponse(String responseBody) throws JSONException {
		JSONObject root = new JSONObject(responseBody);
		// The error code becomes the result code and the message becomes the load key; no other
		// part of the reply is read.
		int errorCode = JsonUtils.getErrorCode(root);
		String errorMsg = JsonUtils.getErrorMessage(root);
		setResultCode(errorCode);
		setLoadKey(errorMsg);
	}

	@NonNull
	@Override
	protected Request2 createBaseRequest() {
		String url = UrlUtils.buildApiUrl("/next/favorites/addfavoritesbatch");
		GetRequest request = new GetRequest(url);
		request.addParam("fiidlist", fiIdList);
		return request;
	}
}
