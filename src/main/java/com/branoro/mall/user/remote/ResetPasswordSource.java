/*
 * Resets a password by posting the mobile number, a double-hashed new password and a verification
 * code; only the result code and message are read from the reply.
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

public class ResetPasswordSource extends BaseDataSource {

  private final String mobile;
  private final String password;
  private final String verifyCode;

  /**
   * rebindMobileNo is stored as the plain mobile number sent with the request.
   */
  public ResetPasswordSource(
      Context appContext, String rebindMobileNo, String pwd, String verify,
      DataSourceListener listener) {
    super(appContext, listener);
    mobile = rebindMobileNo;
    password = pwd;
    verifyCode = verify;
    disableCacheWrite();
    enableLogoutOnError();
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
    String sUrl = UrlUtils.buildApiUrl("/midea_app/user_auth/reset_passwd");

    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    // Unlike the registration request, the password is always sent with no empty check, so an
    // empty password is hashed and posted as is.
    request.addParam("mobile", mobile)
        .addParam("passwd", HashUtils.doubleHash(password))
        .addParam("verifycode", verifyCode);

    return request;
  }
}
