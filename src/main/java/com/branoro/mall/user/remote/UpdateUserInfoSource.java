/*
 * Sends an edited UserInfo to the server and, once the update succeeds, saves that same object
 * locally through UserManager and republishes the community config. The object is held by
 * reference, so changes made to it before the request is built or before success alter what is
 * sent and what is saved.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.AbsoluteUrlRequest;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.community.CommunityManager;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.Gender;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.util.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoSource extends BaseDataSource {

  private final UserInfo userInfo;

  public UpdateUserInfoSource(Context appContext, UserInfo userInfo, DataSourceListener listener) {
    super(appContext, listener);
    this.userInfo = userInfo;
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
    String sUrl = UrlUtils.buildApiUrl("/midea_app/user_center/update_user_info");

    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    // birthday is sent only when non-zero and gender only when not Gender.Unknown, so a zero
    // birthday or unknown gender is omitted rather than sent; the formatted date is still computed
    // either way.
    request.addParam("nickname", userInfo.nickname)
        .addParam("birthday", HashUtils.formatDate(userInfo.birthday), userInfo.birthday != 0)
        .addParam("gender", userInfo.gender.code, userInfo.gender != Gender.Unknown)
        .addParam("email", userInfo.address);

    return request;
  }

  @Override
  protected void onSuccess() {
    super.onSuccess();

    // The local copy is updated only after success, from the object that was sent, not from the
    // reply.
    UserManager.saveUserInfo(userInfo);
    CommentInfo commentInfo = App.getInstance().getCommunityManager().getConfig();
    CommunityManager.publish(appContext, commentInfo);
  }
}
