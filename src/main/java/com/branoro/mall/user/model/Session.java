/*
 * Holds a user's login credentials with their expiry time in epoch milliseconds, stored and read
 * through UserManager.
 */
package com.branoro.mall.user.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 用户token会话
 */
public class Session implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    /** 用户ID */
    public String userId;

    /** 用户登录凭证 */
    public String accessToken;

    /** token过期时间 */
    public long expireTime;

    /**
     * Needs both strings non-empty and the current time before expireTime. A fresh Session, with
     * expireTime 0, is never valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken) &&
                System.currentTimeMillis() < expireTime;
    }

    /**
     * 登录类型
     */
    public enum LoginType {
        Message,
        Password,
        WX,
        QQ
    }

}
