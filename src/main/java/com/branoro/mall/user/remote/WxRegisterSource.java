/*
 * Registers or logs in a user with a wxsdk AccessToken: its open id, access token and union id are
 * posted, the reply's "data" object becomes a Session and a UserInfo, and on success both go to
 * UserManager.onLoginSuccess. parseResponse must set the session before onSuccess runs, so a reply
 * without one is treated as a parse failure.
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
import com.branoro.wxsdk.auth.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class WxRegisterSource extends BaseDataSource {

  /**
   * Its fields are read directly in createBaseRequest, so it must be non-null by then.
   */
  private final AccessToken wxToken;
  private Session loginData;
  private UserInfo userInfo;

  public WxRegisterSource(Context appContext, AccessToken wxToken,
                          DataSourceListener listener) {
    super(appContext, listener);
    this.wxToken = wxToken;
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

    // With no error reported, a missing "data" object or a null session from the parser throws, so
    // onSuccess never receives null login data by this path.
    if (!hasError()) {
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        loginData = UserJsonParser.parseSession(dataObj);
        // userInfo is parsed from the nested "oUserInfo" object and is not checked; only loginData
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
    String sUrl = UrlUtils.buildApiUrl("/midea_app/user_auth/regist_by_wxopenid");

    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    // The union id is sent unconditionally, even when the token carries none.
    request.addParam("appid", "YOUR_WX_APP_ID")
        .addParam("openid", wxToken.openId)
        .addParam("accesstoken", wxToken.accessToken)
        .addParam("unionid", wxToken.unionId)
        .addParam("sceneid", 2);

    return request;
  }

  public UserInfo getUserInfo() {
    return userInfo;
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();

    // Runs after base success handling with the session and user info built in parseResponse.
    UserManager.onLoginSuccess(appContext, loginData, userInfo);
  }
}
