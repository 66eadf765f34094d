/*
 * Registers an account with a mobile number and verification code, optionally with a password that
 * is double-hashed before sending. A flag set in the constructor adds a fixed registration-source
 * parameter. Only the error code and message are read back.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.util.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWithPasswordSource extends BaseDataSource {

  private final String mobile;
  private final String password;
  private final String verifyCode;
  /**
   * When true, createBaseRequest adds the "regsrc" parameter; when false it is left out entirely.
   */
  private final boolean addRegSource;

  public RegisterWithPasswordSource(
      Context appContext, String newMobile, String pwd, String verify,
      boolean isAddRegSource, DataSourceListener listener) {
    super(appContext, listener);
    mobile = newMobile;
    password = pwd;
    verifyCode = verify;
    addRegSource = isAddRegSource;
    disableCacheWrite();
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
    String sUrl = UrlUtils.buildApiUrl("/midea_app/user_auth/regist_with_passwd");

    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    // The third argument makes "passwd" conditional, so an empty or null password omits it; the
    // hash is still computed first, because Java evaluates all arguments before the call.
    request.addParam("mobile", mobile)
        .addParam("passwd", HashUtils.doubleHash(password), !TextUtils.isEmpty(password))
        .addParam("verifycode", verifyCode)
        .addParam("sceneid", 2);

    if (addRegSource) {
      request.addParam("regsrc", "21.21007.21007011");
    }
    return request;
  }
}
