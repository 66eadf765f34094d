/*
 * Serializable data for one full-app update, filled in by UpdateManager in the same package:
 * target and required versions, a force flag, release-note text, expected MD5, download URL and,
 * once a verified file exists, its local path.
 */
package com.branoro.mall.update2;

import java.io.Serializable;

public class ApkUpdateInfo implements Serializable {
    protected String version;
    protected String require;
    protected String description;
    protected boolean force;
    protected String md5;
    protected String download;
    protected String install;

    public ApkUpdateInfo() {
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public boolean isForce() {
        return force;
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
        // Leaves out description, which can hold a whole release note.
        return "update data : "
                + "version[" + version + "]"
                + ", require[" + require + "]"
                + ", force[" + force + "]"
                + ", md5[" + md5 + "]"
                + ", download[" + download + "]"
                + ", install[" + install + "]";
    }
}
