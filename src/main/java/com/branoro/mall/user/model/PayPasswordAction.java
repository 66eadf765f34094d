/*
 * Names the scene for which SendVerifyCodeTask requests a code. action is sent as its scene
 * parameter.
 */
package com.branoro.mall.user.model;

/**
 * 支付密码发送信令的场景
 */
public enum PayPasswordAction {

    SetPayPassword("setpaypasswd");

    public final String action;

    PayPasswordAction(String action) {
        this.action = action;
    }

}
