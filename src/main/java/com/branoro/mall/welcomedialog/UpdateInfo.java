/*
 * Serializable holder for the version-update fields parsed from the start-page reply's version
 * object.
 */
package com.branoro.mall.welcomedialog;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    public String version; // 版本号
    public String address; // 下载地址
    public String updateText; // 更新描述
    public String message; // 提示语
    public boolean forceUpdate; // force为0则表示不是强制更新，不为0则表示强制更新
}
