/*
 * Serializable data for one hot patch, filled in by UpdateManager: the installed app version it
 * targets (app), patch version, channel, expected MD5, download URL and local path once a verified
 * file exists.
 */
package com.branoro.mall.update2;

import java.io.Serializable;

public class PatchUpdateInfo implements Serializable {
    protected String app;
    protected String version;
    protected String channel;
    protected String md5;
    protected String download;
    protected String install;

    public PatchUpdateInfo() {
    }

    public String getMd5() {
        return md5;
    }

    public String getDownload() {
        return download;
    }

    public String getInstall() {
        return install;
    }

    @Override
    public String toString() {
        return "update data : "
                + "version[" + version + "]"
                + ", app[" + app + "]"
                + ", channel[" + channel + "]"
                + ", md5[" + md5 + "]"
                + ", download[" + download + "]"
                + ", install[" + install + "]";
    }
}
