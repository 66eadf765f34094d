/*
 * Sets a payment password by posting the mobile number, the password hashed once with
 * HashUtils.hash, and a verification code; only the result code and message are parsed from the
 * reply.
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
import com.branoro.mall.util.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPasswordSource extends BaseDataSource {

  private final String mobile;
  private final String payPassword;
  private final String verifyCode;

  public SetPayPasswordSource(
      Context appContext, String mobileNo, String pwd, String verify,
      DataSourceListener listener) {
    super(appContext, listener);
    mobile = mobileNo;
    payPassword = pwd;
    verifyCode = verify;
    disableCacheWrite();
    enableLogoutOnError();
  }

  /**
   * No data from the reply is kept; callers learn the outcome only through the result code and
   * load key set here.
   */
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
    String sUrl = UrlUtils.buildApiUrl("/next/userinfo/setpaypasswd");

    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    // This endpoint takes snake_case parameter names and a single hash, unlike the login-password
    // requests that use doubleHash.
    request.addParam("mobile", mobile)
        .addParam("pay_passwd", HashUtils.hash(payPassword))
        .addParam("verify_code", verifyCode);

    return request;
  }
}
