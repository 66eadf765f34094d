/*
 * Carries the page's payment JSON from WxPayPlugin to PayConverter.
 */
package com.branoro.midway.wxpay;

import org.json.JSONObject;

public class PayRequest {
    public JSONObject params;
}
