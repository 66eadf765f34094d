/*
 * Turns the request's URL, params and headers into an OkHttp GET request. The params become a
 * query string encoded with getEncoding, and header() replaces earlier values, so a repeated
 * header name keeps its last value.
 */
package com.branoro.mall.base.datasource.request;

import com.branoro.mall.base.datasource.request.KeyValueList.KeyValue;
import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;

public class GetRequest extends Request2 {
    public GetRequest(String url) {
        super(url);
    }

	@Override
	protected Request buildRequest() throws UnsupportedEncodingException {
		String url = RequestUtils.buildUrlWithQuery(true, getUrl(), getParams(), getEncoding());
		Request.Builder builder = new Request.Builder()
				.url(url)
				.get();
		
		for (KeyValue<String, String> keyValue : getHeaders()) {
			builder.header(keyValue.getKey(), keyValue.getValue());
		}
		return builder.build();
	}
}
