/*
 * Changes a user's password by posting the mobile number with the new and old passwords, each
 * passed through HashUtils.doubleHash when the request is built. Only the error code and message
 * are read back. The raw inputs stay in the instance, and getMobile and getPassword return them to
 * the caller.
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

public class ModifyPasswordSource extends BaseDataSource {

  private final String mobile;
  private final String password;
  private final String oldPassword;

  /**
   * pwd becomes the new password and oldPwd the current one; both are plain strings, so swapping
   * the arguments would compile and send them under the wrong keys.
   */
  public ModifyPasswordSource(Context appContext, String mobile, String pwd, String oldPwd,
                              DataSourceListener listener) {
    super(appContext, listener);
    this.mobile = mobile;
    password = pwd;
    oldPassword = oldPwd;
    disableCacheWrite();
    enableLogoutOnError();
  }

  public String getMobile() {
    return mobile;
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
    String sUrl = UrlUtils.buildApiUrl("/midea_app/user_auth/modify_passwd");
    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    // Hashing happens here rather than in the constructor, so the fields keep the raw input that
    // getPassword returns.
    request.addParam("mobile", mobile)
        .addParam("passwd", HashUtils.doubleHash(password))
        .addParam("oldpasswd", HashUtils.doubleHash(oldPassword));
    return request;
  }

  /**
   * Returns the unhashed new password exactly as given to the constructor.
   */
  public String getPassword() {
    return password;
  }
}
