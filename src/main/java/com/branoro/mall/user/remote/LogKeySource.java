/*
 * Fetches a key from the server with a GET request and, once the request succeeds, stores it both
 * through putSetting and as the visit key in the app database. parseResponse fills logKey and
 * onSuccess persists it, so what gets stored is whatever the last parse produced.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LogKeySource extends BaseDataSource {

  private String logKey;

  public LogKeySource(Context ctx, DataSourceListener listener) {
    super(ctx, listener);
    disableCacheWrite();
  }

  @Override
  protected void parseResponse(String json) throws JSONException {
    JSONObject jsonObj = new JSONObject(json);

    int errorCode = JsonUtils.getErrorCode(jsonObj);
    String errorMsg = JsonUtils.getErrorMessage(jsonObj);
    setResultCode(errorCode);
    setLoadKey(errorMsg);

    // An error reply leaves logKey unchanged; a success reply without "midea_mk" sets it to null,
    // and onSuccess then saves that null.
    if (!hasError()) {
      logKey = JsonUtils.getStringOrNull(jsonObj, "midea_mk");
    }
  }

  @Override
  @NonNull
  protected Request2 createBaseRequest() {
    String url = UrlUtils.buildApiUrl("/common/log/mk");
    return new GetRequest(url);
  }

  @Override
  protected void onSuccess() {
    // Base success handling runs first, then the key is written to settings and the database.
    super.onSuccess();
    putSetting(logKey);
    App.getInstance().getDatabase().saveVisitKey(logKey);
  }
}
