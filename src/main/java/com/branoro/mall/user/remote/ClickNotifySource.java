/*
 * Reports a click to the server by posting the given id to a notify endpoint; only the reply's
 * error code and message are read, and nothing else from it is kept.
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

public class ClickNotifySource extends BaseDataSource {

  /**
   * Sent as the "id" parameter of every request this source builds.
   */
  private int id;

  public ClickNotifySource(Context appContext, int id, DataSourceListener listener) {
    super(appContext, listener);
    this.id = id;
    disableCacheWrite();
  }

  @Override
  protected void parseResponse(String json) throws JSONException {
    // An empty or null body skips parsing entirely, so the result code and load key keep whatever
    // values the base class already held instead of a JSONException being raised.
    if (!TextUtils.isEmpty(json)) {
      JSONObject jsonObj = new JSONObject(json);

      int errorCode = JsonUtils.getErrorCode(jsonObj);
      String errorMsg = JsonUtils.getErrorMessage(jsonObj);
      setResultCode(errorCode);
      setLoadKey(errorMsg);
    }
  }

  @Override
  @NonNull
  protected Request2 createBaseRequest() {
    String sUrl = UrlUtils.buildApiUrl("/midea_app/app_my/data_click_notify");
    AbsoluteUrlRequest request = new AbsoluteUrlRequest(sUrl);
    request.addParam("id", id);
    return request;
  }
}
