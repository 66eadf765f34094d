/*
 * Registers or logs in a user with a QQ token: its open id and access token are posted, the
 * reply's "data" object is parsed into a Session and a UserInfo, and on success both are handed to
 * UserManager.onLoginSuccess. parseResponse has to produce the session before onSuccess runs,
 * which is why a reply without one is turned into a parse failure.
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
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.Session;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.data.UserJsonParser;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class QqRegisterSource extends BaseDataSource {

  /**
   * Read only in createBaseRequest, where its getters are called directly, so it must be non-null
   * by then.
   */
  private final QQToken qqToken;
  private Session loginData;
  private UserInfo userInfo;

  public QqRegisterSource(Context appContext, QQToken qqToken, DataSourceListener listener) {
    super(appContext, listener);
    this.qqToken = qqToken;
    disableCacheWrite();
  }

  public Session getLoginData() {
    return loginData;
  }

  @Override
  protected void parseResponse(String json) throws JSONException {
    JSONObject jsonObj = new JSONObject(json);

    int errorCode = JsonUtils.getErrorCode(jsonObj);
    String errorMsg = JsonUtils.getErrorMessage(jsonObj);
    setResultCode(errorCode);
    setLoadKey(errorMsg);

    // With no error reported, a reply that yields no session (no "data" object, or a parser
    // returning null) throws, so onSuccess is never reached with null login data by this path.
    if (!hasError()) {
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        loginData = UserJsonParser.parseSession(dataObj);
        // userInfo comes from the nested "oUserInfo" object and is not checked; only loginData
        // must be present.
        userInfo = UserJsonParser.parseUserInfo(dataObj.optJSONObject("oUserInfo"));
      }
      if (loginData == null) {
        throw new JSONException("unable to parse login data.");
      }
    }
  }

  @Override
  @NonNull
  protected Request2 createBaseRequest() {
    String sUrl = UrlUtils.buildApiUrl("/midea_app/user_auth/regist_by_qq");

    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    request.addParam("appid", "YOUR_QQ_APP_ID")
        .addParam("openid", qqToken.getOpenId())
        .addParam("accesstoken", qqToken.getAccessToken())
        .addParam("sceneid", 2);

    return request;
  }

  public UserInfo getUserInfo() {
    return userInfo;
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();

    // Runs after base success handling and passes on the session and user info built in
    // parseResponse.
    UserManager.onLoginSuccess(appContext, loginData, userInfo);
  }
}
