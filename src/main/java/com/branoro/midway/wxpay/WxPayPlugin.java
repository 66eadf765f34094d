/*
 * Handles the page's pay action through the WeChat SDK. When WeChat is not installed it replies at
 * once with result -6; otherwise it builds a fresh pay manager, parses args into a PayRequest and
 * starts payment, and PayCallback later turns the outcome into a result code for the page. Replies
 * use ResultCode OK with the outcome in a result field, and JsonError when args or the reply
 * cannot be handled as JSON.
 */
package com.branoro.midway.wxpay;

import android.content.Context;

import com.branoro.midway.core.Plugin;
import com.branoro.midway.core.PluginCall;
import com.branoro.midway.core.PluginResult;
import com.branoro.wxsdk.WxInstallChecker;
import com.branoro.wxsdk.pay.PayManager;
import com.branoro.wxsdk.pay.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付插件
 */
public class WxPayPlugin extends Plugin {

  /**
   * Set through setAppId before the first pay, since the converter and manager are built from it.
   */
  private String appId;
  private PayManager<PayRequest> payManager;
  private PayConverter converter;

  @Override protected void init() {
    super.init();
    addScript("js/plugins/wxPlugin.js");
  }

  @Override public boolean execute(PluginCall call, String action, String args) {
    if (action.equals("pay")) {
      handlePay(call, args);
      return true;
    }

    return false;
  }

  private void handlePay(final PluginCall call, String args) {
    boolean isInstalled = WxInstallChecker.isAppInstalled(call.getAppContext());
    if (!isInstalled) {
      try {
        JSONObject result = new JSONObject();
        result.put("result", -6);
        call.sendResult(new PluginResult(PluginResult.ResultCode.OK, result.toString()));
      } catch (JSONException e) {
        e.printStackTrace();
        call.sendResult(new PluginResult(PluginResult.ResultCode.JsonError));
      }
      return;
    }

    initPayManager(call.getAppContext());
    PayRequest data = new PayRequest();
    try {
      data.params = new JSONObject(args);
      payManager.start(data, new PayCallback(call), true);
    } catch (JSONException e) {
      e.printStackTrace();
      call.sendResult(new PluginResult(PluginResult.ResultCode.JsonError));
    }
  }

  private void initPayManager(Context context) {
    // A manager from an earlier payment is released before a new one replaces it, so each pay call
    // runs on its own manager.
    this.releasePayManager();

    // The converter is created once and keeps the appId held at that moment.
    if (converter == null) {
      converter = new PayConverter(appId);
    }
    payManager = new PayManager<>(context, appId, converter);
  }

  private void releasePayManager() {
    if (payManager != null) {
      payManager.release();
    }
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  private class PayCallback implements com.branoro.wxsdk.pay.PayCallback<PayRequest> {
    private PluginCall call;

    public PayCallback(PluginCall call) {
      this.call = call;
    }

    @Override public void onStarted() {
    }

    @Override public void onComplete(PayResult<PayRequest> result) {
      JSONObject data = new JSONObject();
      try {
        // Maps Success to 0 and Cancelled to -2; other outcomes pass the SDK error code and
        // message through.
        switch (result.status) {
          case Success:
            data.put("result", 0);
            break;
          case Cancelled:
            data.put("result", -2);
            break;
          case Timeout:
            // A timeout returns without replying, so the page callback is not invoked for that
            // payment.
            return;
          default:
            data.put("result", result.errCode);
            data.put("resultData", result.errMsg);
            break;
        }
        call.sendResult(new PluginResult(PluginResult.ResultCode.OK, data.toString()));
      } catch (JSONException e) {
        e.printStackTrace();
        call.sendResult(new PluginResult(PluginResult.ResultCode.JsonError));
      }
    }

    @Override public void onConfirmed() {

    }
  }
}
