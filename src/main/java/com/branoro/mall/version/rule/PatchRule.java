/*
 * A rule that pairs an app version with a patch version. Setting the version through setAppVersion
 * makes it count for both matching and priority.
 */
package com.branoro.mall.version.rule;

public class PatchRule extends BaseRule {

    protected String patchVersion;

    public PatchRule(String version, String patch) {
        setAppVersion(version);
        this.patchVersion = patch;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    @Override
    public void describe(StringBuilder string) {
        string.append("patchVersion(").append(patchVersion).append("), ");
        super.describe(string);
    }

}
