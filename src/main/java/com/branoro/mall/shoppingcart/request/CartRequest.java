/*
 * Base for the cart calls that answer with a full cart: subclasses build the request and fill
 * summary from the reply, and callers read it through getSummary.
 */
package com.branoro.mall.shoppingcart.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.shoppingcart.model.CartSummary;

import org.json.JSONException;

public class CartRequest extends BaseDataSource {

	protected CartSummary summary;

	public CartRequest(Context context, DataSourceListener listener) {
		super(context, listener);
		disableCacheWrite();
	}

	public CartSummary getSummary() {
		// Until a subclass stores a parsed summary, callers get a new empty one instead of null.
		return summary != null ? summary : new CartSummary();
	}

	@Override
	protected void parseResponse(String responseBody) throws JSONException {

	}

	@NonNull
	@Override
	protected Request2 createBaseRequest() {
		return null;
	}

}
