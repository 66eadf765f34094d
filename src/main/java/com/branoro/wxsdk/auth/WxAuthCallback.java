/*
 * Receives the single result of one WxAuth authorization attempt.
 */
package com.branoro.wxsdk.auth;

public interface WxAuthCallback {
    void onResult(WxAuthResult result);
}
