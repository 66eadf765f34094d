/*
 * A rule that tells an account whether to update. It compares the current version with the newest
 * version, and with an optional required minimum.
 */
package com.branoro.mall.version.rule;

import android.text.TextUtils;

import com.branoro.mall.version.UrlBuilder;

public class NewestRule extends BaseRule {

    /**
     * When null or empty, updates are never forced.
     */
    protected String requireVersion;
    protected String newestVersion;

    public NewestRule(String newestVersion) {
        this.newestVersion = newestVersion;
    }

    public String getNewestVersion() {
        return newestVersion;
    }

    public void setRequireVersion(String version) {
        requireVersion = version;
    }

    @Override
    public void describe(StringBuilder string) {
        string.append("newest(").append(newestVersion).append("), require(").append(TextUtils.isEmpty(requireVersion) ? "NONE" : requireVersion).append("), ");
        super.describe(string);
    }

    /**
     * For example, with newest 2.0 and current 1.5, a require of 1.8 is above current and gives
     * ForceUpdate, while a require of 1.2 gives Update. A current of 2.0 or above gives Newest.
     */
    public UpdateStatus getUpdateStatus(final String currentVersion) {
        int result = UrlBuilder.compareVersions(newestVersion, currentVersion);
        if (result > 0) {
            if (TextUtils.isEmpty(requireVersion) || UrlBuilder.compareVersions(requireVersion, currentVersion) <= 0) {
                return UpdateStatus.Update;
            } else {
                return UpdateStatus.ForceUpdate;
            }
        } else {
            return UpdateStatus.Newest;
        }
    }

    public String getRequireVersion() {
        return requireVersion;
    }

    public enum UpdateStatus {
        Newest,
        Update,
        ForceUpdate,
    }

}
