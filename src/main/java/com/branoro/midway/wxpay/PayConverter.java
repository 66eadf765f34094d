/*
 * Adapts the page's payment JSON into the WeChat SDK's PayReq for the pay manager. buildPayReq
 * copies the JSON keys appid, partnerid, prepayid, package, noncestr, timestamp and sign into the
 * matching request fields; missing keys become empty strings through optString.
 */
package com.branoro.midway.wxpay;

import com.branoro.wxsdk.pay.PayRequestFactory;
import com.branoro.wxsdk.pay.PayResult;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

public class PayConverter implements PayRequestFactory<PayRequest> {
  private String appId;

  public PayConverter(String appId) {
    this.appId = appId;
  }

  @Override public PayResult.PayStatus validate(PayRequest data) {
    return resolveStatus((PayRequest) data);
  }

  @Override public PayReq buildRequest(PayRequest data) {
    return buildPayReq((PayRequest) data);
  }

  public PayReq buildPayReq(PayRequest data) {
    PayReq request = new PayReq();
    JSONObject params = data.params;
    request.appId = params.optString("appid");
    request.partnerId = params.optString("partnerid");
    request.prepayId = params.optString("prepayid");
    request.packageValue = params.optString("package");
    request.nonceStr = params.optString("noncestr");
    request.timeStamp = params.optString("timestamp");
    request.sign = params.optString("sign");
    return request;
  }

  public PayResult.PayStatus resolveStatus(PayRequest data) {
    // Reports Success for any request; no fields are checked before the request is built.
    return PayResult.PayStatus.Success;
  }
}
