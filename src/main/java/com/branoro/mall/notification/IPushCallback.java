/*
 * Events from the push connection: connected, disconnected, dynamic address obtained, login failed
 * or succeeded, and a batch of received push messages passed as a raw List.
 */
package com.branoro.mall.notification;

import java.util.List;

public interface IPushCallback {
    /**
     * 服务器连接状态为已连接
     */
     void onServerConnected();

    /**
     * 服务器连接状态为已断开
     */
     void onDisconnect();

     void onDynamicAddressObtained();

    /**
     * 登录失败
     */
     void onLoginFailed();

    /**
     * 登录成功
     */
     void onLoginSuccess();

    /**
     * 接收到推送消息
     */
     void onReceivedPush(List messageList);


}
