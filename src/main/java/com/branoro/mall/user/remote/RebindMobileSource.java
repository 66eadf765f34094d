/*
 * Rebinds an account to a new mobile number: the new number, the verification code and a salted
 * hash of the password are posted, and the reply's result code is recorded. Only when the server
 * answers with one specific result code is its "data" object turned into a RebindInfo of new and
 * current account figures, which getRebindInfo returns.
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
import com.branoro.mall.user.model.RebindInfo;
import com.branoro.mall.util.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RebindMobileSource extends BaseDataSource {

  private final String newMobile;
  private final String verifyCode;
  private final String password;
  /**
   * Used only as one of the salts when hashing the password, together with the new mobile number.
   */
  private final String token;

  /**
   * Stays null unless a reply carried the single result code that triggers parsing.
   */
  private RebindInfo rebindResult;

  public RebindMobileSource(
      Context appContext, String mobileNewNo, String verify, String pwd,
      String token, DataSourceListener listener) {
    super(appContext, listener);
    newMobile = mobileNewNo;
    verifyCode = verify;
    password = pwd;
    this.token = token;
    disableCacheWrite();
    enableLogoutOnError();
  }

  /**
   * Returns null when select is null; otherwise builds a RebindInfo from the "New" and "Cur" keys
   * of the same object, where any absent integer key reads as 0 through optInt.
   */
  private RebindInfo parseRebindResult(JSONObject select) {
    // This local shadows the field of the same name; parseResponse assigns the returned value to
    // the field.
    RebindInfo rebindResult = null;
    if (select != null) {
      rebindResult = new RebindInfo();
      rebindResult.newMobile = JsonUtils.getStringOrNull(select, "newMobile");
      rebindResult.newScore = select.optInt("lNewScore");
      rebindResult.newCouponNum = select.optInt("nNewCouponNum");
      rebindResult.newProduct = select.optInt("nNewProduct");
      rebindResult.newDealNum = select.optInt("nNewDealNUm");
      rebindResult.newNickname = JsonUtils.getStringOrNull(select, "strNewNickname");

      rebindResult.curScore = select.optInt("lCurScore");
      rebindResult.curCouponNum = select.optInt("nCurCouponNum");
      rebindResult.curProduct = select.optInt("nCurProduct");
      rebindResult.curDealNum = select.optInt("nCurDealNum");
      rebindResult.curNickname = JsonUtils.getStringOrNull(select, "strCurNickname");
    }
    return rebindResult;
  }

  public RebindInfo getRebindInfo() {
    return rebindResult;
  }

  @Override
  protected void parseResponse(String json) throws JSONException {
    JSONObject jsonObj = new JSONObject(json);

    int errCode = JsonUtils.getErrorCode(jsonObj);
    String errMsg = JsonUtils.getErrorMessage(jsonObj);
    setResultCode(errCode);
    setLoadKey(errMsg);

    // only this result code carries the account details in "data"
    if (errCode == 539299906) {
      JSONObject dataObj = jsonObj.optJSONObject("data");
      // A matching code with no "data" object stores null, replacing any earlier result.
      this.rebindResult = parseRebindResult(dataObj);
    }
  }

  @Override
  @NonNull
  protected Request2 createBaseRequest() {
    String sUrl = UrlUtils.buildApiUrl("/midea_app/user_auth/rebind_mobile_v2");
    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    // The password is salted with both the new mobile number and the token, so changing either
    // changes the value sent.
    request.addParam("newmobile", newMobile)
        .addParam("verifycode", verifyCode)
        .addParam("passwd",
            HashUtils.saltedHash(password, newMobile, token));
    return request;
  }
}
