/*
 * Adds a count of one SKU to the cart through a fixed absolute address, sending the SKU id, count,
 * sale id and fiid as parameters and keeping only the reply's error code and message.
 */
package com.branoro.mall.shoppingcart.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToCartRequest extends BaseDataSource {

	private long skuId;
	private int skuNum;
	private String saleId;
	private String fiId;

	public AddToCartRequest(Context context, DataSourceListener listener, long skuId, int skuNum, String saleId, String fiId) {
		super(context, listener);
		this.skuId = skuId;
		this.skuNum = skuNum;
		this.saleId = saleId;
		this.fiId = fiId;
		// Turns off cache writing for this call, as every request class in this package does.
		disableCacheWrite();
	}

	@Override
	protected void parseResponse(String responseBody) throws JSONException {
		JSONObject root = new JSONObject(responseBody);
		int errorCode = JsonUtils.getErrorCode(root);
		String errorMsg = JsonUtils.getErrorMessage(root);
		// Success or failure is judged from the error code alone; nothing else in the body is used
		// here.
		setResultCode(errorCode);
		setLoadKey(errorMsg);
	}

	@NonNull
	@Override
	protected Request2 createBaseRequest() {
		AbsoluteUrlRequest request = new AbsoluteUrlRequest("https://shop.example/next/cart/addcart");
		// Parameter names are capitalised as shown, and all four go out together in one request.
		request.addParam("DisSkuId", skuId);
		request.addParam("DisSkuNum", skuNum);
		request.addParam("SaleId", saleId);
		request.addParam("FiId", fiId);
		return request;
	}

}
