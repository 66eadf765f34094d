/*
 * Carries one JavaScript call's callback id and turns a PluginResult into a
 * midway.callbackFromNative script run in the owning web view.
 */
package com.branoro.midway.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class PluginCall {

  private MidwayWebView webView;
  private String callbackId;

  public PluginCall(MidwayWebView webView, String callbackId) {
    this.webView = webView;
    this.callbackId = callbackId;
  }

  public Context getAppContext() {
    Context context = getContext();
    if (context != null) {
      return context.getApplicationContext();
    }
    return null;
  }

  public void sendResult(PluginResult result) {

    String script = buildCallbackScript(result);
    if (!TextUtils.isEmpty(script)) {
      evalJs(script);
    }
  }

  public void evalJs(String script) {
    webView.runScript(script);
  }

  public Context getContext() {
    return webView.getContext();
  }

  protected String buildCallbackScript(PluginResult result) {
    StringBuilder builder = new StringBuilder();
    // E.g. id cb1 with an OK result and no data builds midway.callbackFromNative('cb1','{"code":1,
    // "message":"OK"}','{}', false);
    builder.append("midway.callbackFromNative('")
        .append(escapeJs(this.callbackId))
        .append("','")
        .append(result.getCode().toJsonString()).append("','")
        .append(escapeJs(result.getData())).append("', ")
        .append(result.isKeepCallback())
        .append(");");

    return builder.toString();
  }

  // 转义后再放入JS单引号字符串
  private static String escapeJs(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled first so the ones added for quotes and line breaks are not escaped
    // again.
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

  public MidwayWebView getWebView() {
    return webView;
  }
}
