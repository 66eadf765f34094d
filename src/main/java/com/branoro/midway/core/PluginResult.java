/*
 * Holds a plugin's outcome code, its data string and whether the page keeps its callback for
 * further results; the code renders as a small JSON object.
 */
package com.branoro.midway.core;

import android.text.TextUtils;

public class PluginResult {
  private ResultCode code;
  private String data;
  private boolean keepCallback;

  public PluginResult(ResultCode code) {
    this(code, null);
  }

  public PluginResult(ResultCode code, String data) {
    this(code, data, false);
  }

  public PluginResult(ResultCode code, String data, boolean keepCallback) {
    this.code = code;
    this.data = data;
    this.keepCallback = keepCallback;
  }

  public ResultCode getCode() {
    return code;
  }

  public String getData() {
    // Null or empty data becomes "{}" so the callback script always receives object text.
    return TextUtils.isEmpty(data) ? "{}" : data;
  }

  public boolean isKeepCallback() {
    return keepCallback;
  }

  public enum ResultCode {
    NoResult(0, "No result"),
    OK(1, "OK"),
    Error(2, "Error"),
    PluginNotFound(3, "Plugin not found"),
    InvalidAction(4, "Invalid action"),
    JsonError(5, "json error");

    public final int code;
    public final String message;

    ResultCode(int code, String message) {
      this.code = code;
      this.message = message;
    }

    public String toJsonString() {
      // E.g. PluginNotFound renders as {"code":3, "message":"Plugin not found"}.
      return String.format("{\"code\":%d, \"message\":\"%s\"}", code, message);
    }
  }
}
