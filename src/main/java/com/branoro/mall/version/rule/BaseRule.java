/*
 * A base for version rules that decide whether an Account is targeted. A rule can be narrowed by
 * app version, channels, OS versions and a TargetFilter, and an unset field matches any account.
 * matches checks the three fields first and the filter last. Every setter recomputes priority, and
 * compareTo orders rules so that the most specific one comes first.
 */
package com.branoro.mall.version.rule;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.mall.version.Account;
import com.branoro.mall.version.UrlBuilder;

/**
 * 每条规则都可以有 channel and osVersion and appVersion
 * <pre>
 * case 0
 *      channel=null, osVersion=null, appVersion=v1
 *
 * case 1
 *      channel=rom, osVersion=null, appVersion=v1
 *
 * case 2
 *      channel=rom, osVersion=ver, appVersion=v1
 *
 * 结论是：channel 和 osVersion 优先级排序：null < exist
 * </pre>
 */
public abstract class BaseRule implements Comparable {

    protected TargetFilter filter;
    // channel
    protected String[] channels;

    /**
     * Channel names match without regard to case. A null list accepts every channel.
     */
    private boolean matchesChannel(final String channel) {
        if (channels != null) {
            for (String item : channels) {
                if (item.equalsIgnoreCase(channel)) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    // osVersion
    protected String[] osVersion;

    /**
     * Only exact version equality counts, where compareVersions returns 0; there is no range
     * match.
     */
    private boolean matchesOsVersion(final String currentVersion) {
        if (osVersion != null) {
            for (String item : osVersion) {
                if (UrlBuilder.compareVersions(item, currentVersion) == 0) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    // appVersion
    protected String appVersion;

    private boolean matchesAppVersion(final String currentVersion) {
        return appVersion == null ? true : UrlBuilder.compareVersions(appVersion, currentVersion) == 0;
    }

    // filter 最后计算

    protected int priority = 0;

    /**
     * Returns right minus this, so an ascending sort puts higher priority first. For example, a
     * rule with 10040 against one with 20061 gives 10021, so it sorts after the other.
     */
    public int comparePriority(@NonNull BaseRule right) {
        return right.priority - priority;
    }

    public void setFilter(TargetFilter filter) {
        this.filter = filter;
        updatePriority();
    }

    /**
     * Each list prints its items with commas, and the trailing comma is removed. An empty or null
     * list prints ALL.
     */
    public void describe(StringBuilder string) {
        string.append("appVersion(").append(TextUtils.isEmpty(appVersion) ? "ALL" : appVersion).append("), ");
        string.append("channels(");
        if (channels != null && channels.length > 0) {
            for (String item : channels) {
                string.append(item).append(",");
            }
            string.deleteCharAt(string.length() - 1);
        } else {
            string.append("ALL");
        }
        string.append("), ");
        string.append("osVersion(");
        if (osVersion != null && osVersion.length > 0) {
            for (String item : osVersion) {
                string.append(item).append(",");
            }
            string.deleteCharAt(string.length() - 1);
        } else {
            string.append("ALL");
        }
        string.append(")");

        if (filter != null) {
            string.append("\n    -apply : ");
            filter.describe(string);
        }
    }

    public void setChannels(String[] channels) {
        // An empty array becomes null, so it counts as "any channel" both in matching and in
        // priority.
        this.channels = (channels == null || channels.length <= 0) ? null : channels;
        updatePriority();
    }

    /**
     * The checks short-circuit, so the filter is consulted only after app version, channel and OS
     * version all match.
     */
    public boolean matches(final Account account) {
        if (matchesAppVersion(account.version) && matchesChannel(account.channel) && matchesOsVersion(account.os)) {
            return matchesFilter(account);
        } else {
            return false;
        }
    }

    public void setOsVersions(String[] versions) {
        osVersion = (versions == null || versions.length <= 0) ? null : versions;
        updatePriority();
    }

    public boolean matchesFilter(final Account account) {
        return (filter == null) ? true : filter.matches(account);
    }

    /**
     * The number of set fields dominates. Among rules with the same count, the score breaks ties,
     * weighting appVersion 4, channels 2 and osVersion 1, and a filter adds 1. For example,
     * appVersion and channels set with a filter gives 2*10000 + 6*10 + 1 = 20061.
     */
    protected void updatePriority() {
        int matcher = 0;
        int score = 0;
        if (appVersion != null) {
            matcher++;
            score += 4;
        }
        if (channels != null) {
            matcher++;
            score += 2;
        }
        if (osVersion != null) {
            matcher++;
            score += 1;
        }

        priority = matcher * 10000 + score * 10 + (filter != null ? 1 : 0);
    }

    public void setAppVersion(String version) {
        // An empty string becomes null, so the rule matches every app version.
        appVersion = TextUtils.isEmpty(version) ? null : version;
        updatePriority();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return comparePriority((BaseRule) o);
    }

    @Override
    public String toString() {
        StringBuilder string = new StringBuilder();
        describe(string);
        return string.toString();
    }

}
