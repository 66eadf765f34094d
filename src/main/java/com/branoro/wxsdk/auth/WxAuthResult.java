/*
 * Outcome of one authorization: a status, the token on Success, and error details. Constructors
 * chain to the four-argument one, so omitted values default to an empty message and errorCode 0.
 * For example, new WxAuthResult(Failed, null) gives Failed, no token, message "" and code 0. The
 * no-argument constructor leaves every field null or 0.
 */
package com.branoro.wxsdk.auth;

public class WxAuthResult {
    public WxAuthResult() {
    }

    public WxAuthResult(AuthStatus status, AccessToken accessToken) {
        this (status, accessToken, "");
    }

    public WxAuthResult(AuthStatus status, AccessToken accessToken, String message) {
        this (status, accessToken, message, 0);
    }

    public WxAuthResult(AuthStatus status, AccessToken accessToken, String message, int errorCode) {
        this.status = status;
        this.accessToken = accessToken;
        this.message = message;
        this.errorCode = errorCode;
    }

    public WxAuthResult(AuthStatus status, String message, int errorCode) {
        this (status, null, message, errorCode);
    }

    public enum AuthStatus {
        Success, //成功
        Cancelled, //用户取消
        Failed, //失败
        Timeout, //超时
        Denied //拒绝权限
    }

    public AuthStatus status; //状态

    public AccessToken accessToken; //访问Token

    public String message;

    public int errorCode;
}
