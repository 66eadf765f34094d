/*
 * Asks the server to send a verification code to a mobile number, optionally with an image
 * verification code and a scene id; only the result code and message come back.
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

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeSource extends BaseDataSource {

  private final String mobile;
  private final String imageVerifyCode;
  /**
   * Zero means not set: createBaseRequest then omits "sceneid".
   */
  private final int sceneId;

  public VerifyCodeSource(Context ctx, String mobile, String imageVerifyCode,
                          int sceneId, DataSourceListener listener) {
    super(ctx, listener);
    this.mobile = mobile;
    this.imageVerifyCode = imageVerifyCode;
    this.sceneId = sceneId;
    disableCacheWrite();
  }

  /**
   * Delegates with sceneId 0, so requests from this form never carry "sceneid".
   */
  public VerifyCodeSource(Context ctx, String mobile, String imageVerifyCode, DataSourceListener listener) {
    this(ctx, mobile, imageVerifyCode, 0, listener);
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
    String sUrl = UrlUtils.buildApiUrl("/my/index/getverifycodeV2");
    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    // "strImageVerifyCode" goes out only when non-empty, and TextUtils.isEmpty treats null as
    // empty; for example sceneId 3 with an empty image code sends just "mobile" and "sceneid" = 3.
    request.addParam("mobile", mobile)
        .addParam("strImageVerifyCode", imageVerifyCode, !TextUtils.isEmpty(imageVerifyCode))
        .addParam("sceneid", sceneId, sceneId != 0);
    return request;
  }
}
