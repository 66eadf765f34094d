/*
 * Builds NewestRule and PatchRule objects by hand and checks four things. These are the update
 * status given by the newest and required versions, matching an account on app version, channel,
 * OS and target filter, empty conditions matching anyone, and the sort order that ranks rules.
 */
package com.branoro.mall.version.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.mall.version.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Update status, rule matching, target filters and rule order. */
@RunWith(RobolectricTestRunner.class)
public class NewestRuleTest {

    /**
     * Fills every field a rule can test, and any of them may be null.
     */
    private static Account account(String version, String channel, String os, String device, String user) {
        Account a = new Account();
        a.version = version;
        a.channel = channel;
        a.os = os;
        a.device = device;
        a.user = user;
        return a;
    }

    @Test
    public void updateIsForcedOnlyBelowTheRequiredVersion() {
        NewestRule rule = new NewestRule("2.1");
        // 2.1.0 equals 2.1 and 2.10 is newer by its numeric part, so both are Newest. With no
        // required version, an older version gets Update and never ForceUpdate.
        assertEquals(NewestRule.UpdateStatus.Newest, rule.getUpdateStatus("2.1.0"));
        assertEquals(NewestRule.UpdateStatus.Newest, rule.getUpdateStatus("2.10"));
        assertEquals(NewestRule.UpdateStatus.Update, rule.getUpdateStatus("1.0"));
        rule.setRequireVersion("2.0");
        // A version equal to the required one gives Update; only a version strictly below it is
        // forced.
        assertEquals(NewestRule.UpdateStatus.Update, rule.getUpdateStatus("2.0"));
        assertEquals(NewestRule.UpdateStatus.ForceUpdate, rule.getUpdateStatus("1.9.9"));
    }

    @Test
    public void ruleMatchesOnlyWhenVersionChannelOsAndTargetAllMatch() {
        PatchRule rule = new PatchRule("2.0", "3");
        rule.setChannels(new String[]{"Huawei", "xiaomi"});
        rule.setOsVersions(new String[]{"9"});
        TargetFilter filter = new TargetFilter();
        filter.setDevices(new String[]{"DEV-1"});
        filter.setUsers(new String[]{"u1"});
        rule.setFilter(filter);

        // Channel, device and user compare regardless of case, and OS 9.0 equals 9. The filter
        // passes on a matching device with a null user, and in the next case on a matching user
        // with an empty device, so either list is enough.
        assertTrue(rule.matches(account("2.0.0", "HUAWEI", "9.0", "dev-1", null)));
        assertTrue(rule.matches(account("2.0", "xiaomi", "9", "", "U1")));
        // 2.0.1 fails against 2.0, so the app version must be equal, not merely at least as high.
        assertFalse(rule.matches(account("2.0.1", "xiaomi", "9", "dev-1", "u1")));
        // A null channel fails once the rule lists channels.
        assertFalse(rule.matches(account("2.0", null, "9", "dev-1", "u1")));
        assertFalse(rule.matches(account("2.0", "xiaomi", "9.1", "dev-1", "u1")));
        // With neither the device nor the user listed, the filter rejects the account.
        assertFalse(rule.matches(account("2.0", "xiaomi", "9", "dev-2", "u2")));
    }

    @Test
    public void emptyConditionsMatchEveryAccount() {
        // Empty strings, empty arrays and a null list all count as no condition, so an account
        // whose fields are all null still matches.
        PatchRule rule = new PatchRule("", "1");
        rule.setChannels(new String[0]);
        rule.setOsVersions(new String[0]);
        TargetFilter filter = new TargetFilter();
        filter.setDevices(new String[0]);
        filter.setUsers(null);
        rule.setFilter(filter);
        assertTrue(rule.matches(account("5.5", null, null, null, null)));
    }

    @Test
    public void rulesWithMoreConditionsSortFirstThenByWhichConditionsThenByFilter() {
        NewestRule all = new NewestRule("1");
        NewestRule app = new NewestRule("2");
        app.setAppVersion("1.0");
        NewestRule channelOs = new NewestRule("3");
        channelOs.setChannels(new String[]{"c"});
        channelOs.setOsVersions(new String[]{"9"});
        NewestRule channel = new NewestRule("4");
        channel.setChannels(new String[]{"c"});
        NewestRule channelFiltered = new NewestRule("5");
        channelFiltered.setChannels(new String[]{"c"});
        channelFiltered.setFilter(new TargetFilter());

        // The rules are added in a scrambled order, so the result comes from the sort and not from
        // the order of insertion.
        List<NewestRule> rules = new ArrayList<>(Arrays.asList(all, channel, app, channelFiltered, channelOs));
        Collections.sort(rules);
        // Two conditions rank above one. Among single conditions, app version ranks above channel.
        // Between equal channel rules, the one with a filter, even an empty filter, comes first,
        // and the rule with no conditions comes last.
        assertEquals(Arrays.asList(channelOs, app, channelFiltered, channel, all), rules);
    }
}
