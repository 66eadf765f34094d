/*
 * Loads the current user's profile with a GET request, builds a UserInfo from "oUserInfo" plus
 * three extra fields of "data", and caches it through UserManager instead of as raw JSON.
 * loadFromCache reads the same stored object back, so cache reads and writes both go through
 * UserManager. Unlike the other sources here it does not disable cache writes.
 */
package com.branoro.mall.user.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branoro.mall.App;
import com.branoro.mall.base.datasource.request.Request2;
import com.branoro.mall.base.datasource.request.BaseDataSource;
import com.branoro.mall.base.datasource.request.DataSourceListener;
import com.branoro.mall.base.datasource.request.GetRequest;
import com.branoro.mall.base.datasource.request.UrlUtils;
import com.branoro.mall.base.datasource.utils.JsonUtils;
import com.branoro.mall.community.CommunityManager;
import com.branoro.mall.community.model.CommentInfo;
import com.branoro.mall.user.UserManager;
import com.branoro.mall.user.model.UserInfo;
import com.branoro.mall.user.data.UserJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSource extends BaseDataSource {

  private UserInfo userInfo;

  public UserInfoSource(Context appContext, DataSourceListener listener) {
    super(appContext, listener);
  }

  public UserInfo getUserInfo() {
    return userInfo;
  }

  @Override
  protected void parseResponse(String json) throws JSONException {
    JSONObject jsonObj = new JSONObject(json);

    int errorCode = JsonUtils.getErrorCode(jsonObj);
    String errorMsg = JsonUtils.getErrorMessage(jsonObj);
    setResultCode(errorCode);
    setLoadKey(errorMsg);

    if (!hasError()) {
      JSONObject dataObj = jsonObj.optJSONObject("data");
      if (dataObj != null) {
        userInfo = UserJsonParser.parseUserInfo(dataObj.optJSONObject("oUserInfo"));
        // The extra fields are applied only when the parser returned an object, so a missing
        // "oUserInfo" leaves userInfo without them.
        if (userInfo != null) {
          userInfo.level = dataObj.optInt("nTotalScore");
          userInfo.signature = JsonUtils.getStringOrNull(dataObj, "menuProperty");
          userInfo.remark = JsonUtils.getStringOrNull(dataObj, "vipLink");
        }
      }
    }
  }

  @Override
  @NonNull
  protected Request2 createBaseRequest() {
    String sUrl = UrlUtils.buildApiUrl("/midea_app/user_center/get_user_info");
    return new GetRequest(sUrl);
  }

  /**
   * The json argument is ignored; the UserInfo parsed earlier is stored instead, and it is null if
   * the reply had no user data.
   */
  @Override
  protected void saveResponse(String json) {
    UserManager.saveUserInfo(userInfo);
    CommentInfo commentInfo = App.getInstance().getCommunityManager().getConfig();
    CommunityManager.publish(appContext, commentInfo);
  }

  @Override
  protected boolean loadFromCache() {
    // Reports a cache hit every time, even when UserManager holds nothing and userInfo becomes
    // null.
    userInfo = UserManager.getUserInfo();
    return true;
  }

}
