/*
 * Posts a mobile number, its verification code, a bind type and an access token to reset the
 * account's bound mobile number, reading back only the result code and message. getBindType lets
 * the caller see which type this request was built with.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetMobileSource extends BaseDataSource {

  private final String mobile;
  private final String verifyCode;
  private final String accessToken;
  /**
   * Passed through unchanged as "bindtype"; no value is checked here.
   */
  private final int bindType;

  /**
   * The type argument comes before the token, while the fields are declared in the other order.
   */
  public ResetMobileSource(
      Context appContext, String mobileNo, String verify, int type,
      String token, DataSourceListener listener) {
    super(appContext, listener);
    mobile = mobileNo;
    verifyCode = verify;
    bindType = type;
    accessToken = token;
    disableCacheWrite();
    enableLogoutOnError();
  }

  public int getBindType() {
    return bindType;
  }

  @Override
  protected void parseResponse(String json) throws JSONException {
    JSONObject jsonObj = new JSONObject(json);

    int errorCode = JsonUtils.getErrorCode(jsonObj);
    String errorMsg = JsonUtils.getErrorMessage(jsonObj);
    setResultCode(errorCode);
    setLoadKey(errorMsg);
  }

  @Override
  @NonNull
  protected Request2 createBaseRequest() {
    String sUrl = UrlUtils.buildApiUrl("/midea_app/user_auth/reset_mobile");

    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    // All four parameters are sent unconditionally, including a null or empty token.
    request.addParam("mobile", mobile)
        .addParam("verifycode", verifyCode)
        .addParam("bindtype", bindType)
        .addParam("accesstoken", accessToken);

    return request;
  }
}
