/*
 * Gives WeChat's payment entry activity name the shared WeChatEntryActivity behavior, adding
 * nothing.
 */
package com.branoro.mall.wxapi;

import com.branoro.wxsdk.WeChatEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends WeChatEntryActivity implements IWXAPIEventHandler {
}
