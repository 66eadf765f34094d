package com.branoro.midway.wxpay;

import com.branoro.wxsdk.pay.Converter;
import com.branoro.wxsdk.pay.PayResult;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

public class PayConverter implements Converter {
  private String appId;

  public PayConverter(String appId) {
    this.appId = appId;
  }

  @Override public PayResult.Status toResult(Object data) {
    return resolveStatus((PayRequest) data);
  }

  @Override public PayReq buildRequest(Object data) {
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

  public PayResult.Status resolveStatus(PayRequest data) {
    return PayResult.Status.Success;
  }
}
