/*
 * Requests a nonce id from the server with a plain GET and exposes it through getNonceId once
 * parsing is done.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NonceIdSource extends BaseDataSource {

  /**
   * Stays null until a successful reply is parsed, and also when the reply lacks "data" or
   * "strNonceId".
   */
  private String nonceId;

  public NonceIdSource(Context appContext, DataSourceListener listener) {
    super(appContext, listener);
    disableCacheWrite();
  }

  public String getNonceId() {
    return nonceId;
  }

  @Override
  protected void parseResponse(String json) throws JSONException {
    JSONObject jsonObj = new JSONObject(json);

    int errorCode = JsonUtils.getErrorCode(jsonObj);
    String errorMsg = JsonUtils.getErrorMessage(jsonObj);
    setResultCode(errorCode);
    setLoadKey(errorMsg);

    // Both an error code and a missing "data" object leave nonceId untouched rather than failing,
    // so callers must be ready for null.
    if (!hasError()) {
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        nonceId = JsonUtils.getStringOrNull(dataObj, "strNonceId");
      }
    }
  }

  @Override
  @NonNull
  protected Request2 createBaseRequest() {
    String url = UrlUtils.buildApiUrl("/midea_app/user_auth/get_nonce_id");
    return new GetRequest(url);
  }
}
