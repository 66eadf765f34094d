/*
 * Narrows a rule to specific devices or users. An account matches when its device equals any
 * listed device, or its user equals any listed user, ignoring case. A list that is not set adds no
 * match.
 */
package com.branoro.mall.version.rule;

import android.text.TextUtils;

import com.branoro.mall.version.Account;

public final class TargetFilter {

    private String[] devices;
    private String[] users;

    public void describe(StringBuilder string) {
        string.append("devices(");
        // The setter stores only arrays that are non-empty or null, so a non-null devices array
        // always has an item, and there is a trailing comma to delete.
        if (devices != null) {
            for (String item : devices) {
                string.append(item).append(",");
            }
            string.deleteCharAt(string.length() - 1);
        } else {
            string.append("ALL");
        }

        string.append("), users(");
        if (users != null && users.length > 0) {
            for (String item : users) {
                string.append(item).append(",");
            }
            string.deleteCharAt(string.length() - 1);
        } else {
            string.append("ALL");
        }

        string.append(")");
    }

    public void setDevices(String[] ids) {
        devices = (ids == null || ids.length <= 0) ? null : ids;
    }

    /**
     * With neither list set, every account matches. Otherwise the account needs at least one hit.
     * For example, devices ["A1"] with no users matches device "a1", but an empty device gives
     * false.
     */
    public final boolean matches(final Account account) {
        if (devices == null && users == null) {
            return true;
        }

        if (devices != null && !TextUtils.isEmpty(account.device)) {
            for (String item : devices) {
                if (account.device.equalsIgnoreCase(item)) {
                    return true;
                }
            }
        }

        // An account with an empty user skips this check instead of matching.
        if (users != null && !TextUtils.isEmpty(account.user)) {
            for (String item : users) {
                if (account.user.equalsIgnoreCase(item)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setUsers(String[] ids) {
        users = (ids == null || ids.length <= 0) ? null : ids;
    }

}
