/*
 * Parses update-profile XML through UpdateProfile and checks several things: which rule
 * findVersion and findPatch pick for an account, and how apk and md5 URLs are built from the
 * portal config or a built-in base. It also checks that a rule missing a required attribute fails
 * with SAXException, that md5 lists are looked up by channel, and that versions compare
 * numerically.
 */
package com.branoro.mall.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

/** The update profile XML, rule lookup and version comparison. */
@RunWith(RobolectricTestRunner.class)
public class ProfileXmlParserTest {

    /**
     * One default rule and two special ones. The second special rule narrows the first by app
     * version and a user list, so the rule picks show how the two rank. The channel lists include
     * spaces after their commas.
     */
    private static final String PROFILE = "<profile>\n"
            + "  <config portal=\"https://static.shop.example/p\"/>\n"
            + "  <appVersions>\n"
            + "    <default newest=\"3.0\" require=\"2.0\"/>\n"
            + "    <special newest=\"3.1\" channels=\"huawei, xiaomi\"/>\n"
            + "    <special newest=\"3.2\" channels=\"huawei\" appVersion=\"2.5\"><apply users=\"u1,u2\"/></special>\n"
            + "  </appVersions>\n"
            + "  <patches><patch appVersion=\"2.5\" patchVersion=\"7\" channels=\"huawei\"/></patches>\n"
            + "  <switches><switch ids=\"a, b\" value=\"ON\"/></switches>\n"
            + "</profile>";

    private static UpdateProfile parse(String xml) throws Exception {
        return UpdateProfile.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Account account(String version, String channel, String user) {
        Account a = new Account();
        a.version = version;
        a.channel = channel;
        a.user = user;
        return a;
    }

    @Test
    public void theMostSpecificMatchingRuleWinsAndTheDefaultCoversTheRest() throws Exception {
        UpdateProfile profile = parse(PROFILE);
        // Account u2 on 2.5 matches the narrowest rule even though "Huawei" differs in case,
        // giving 3.2. User u3 is not in the apply list, so it falls back to the channel-only rule
        // and gets 3.1.
        assertEquals("3.2", profile.findVersion(account("2.5", "Huawei", "u2")).getNewestVersion());
        assertEquals("3.1", profile.findVersion(account("2.5", "huawei", "u3")).getNewestVersion());
        // In the profile, xiaomi follows a comma and a space, so getting 3.1 shows the channel
        // list is trimmed. A null user still passes a rule that has no user list.
        assertEquals("3.1", profile.findVersion(account("1.0", "xiaomi", null)).getNewestVersion());
        // oppo matches no special rule, so the default's require version 2.0 applies even to a
        // listed user.
        assertEquals("2.0", profile.findVersion(account("2.5", "oppo", "u1")).getRequireVersion());
        assertEquals("7", profile.findPatch(account("2.5", "huawei", null)).getPatchVersion());
        // Patches need the exact app version: 2.4 gets null, not the 2.5 patch.
        assertNull(profile.findPatch(account("2.4", "huawei", null)));
    }

    @Test
    public void thePortalConfigIsTheBaseOfDownloadUrls() throws Exception {
        // With a portal, the apk URL is portal/version/StoreApp_version_channel.apk.
        assertEquals("https://static.shop.example/p/3.0/StoreApp_3.0_ch.apk", parse(PROFILE).getApkUrl("3.0", "ch"));
        // Without a config element, md5 URLs fall back to a built-in base; this test fixes the
        // exact form of that URL.
        assertEquals("https://static.shop.example/app/mall/android/3.0/app_3.0.md5",
                parse("<profile><appVersions><default newest=\"3.0\"/></appVersions></profile>").getMd5Url("3.0"));
    }

    @Test
    public void requiredAttributesAreEnforced() throws Exception {
        // Each profile omits an attribute its element needs: a special rule has only newest, the
        // default has no newest, the patch has no patchVersion, and the switch has no value.
        String[] bad = {
                "<profile><appVersions><special newest=\"1\"/></appVersions></profile>",
                "<profile><appVersions><default/></appVersions></profile>",
                "<profile><patches><patch appVersion=\"1\"/></patches></profile>",
                "<profile><switches><switch ids=\"a\"/></switches></profile>",
        };
        for (String xml : bad) {
            try {
                parse(xml);
                // AssertionError is not a SAXException, so it escapes the catch and fails the
                // test.
                throw new AssertionError("accepted " + xml);
            } catch (SAXException expected) {
            }
        }
    }

    @Test
    public void md5IsLookedUpByChannelIgnoringCase() throws Exception {
        String xml = "<md5s><item channel=\"huawei\" md5=\"ABC\"/><item channel=\"xiaomi\"/></md5s>";
        assertEquals("ABC", ProfileXmlParser.getMd5ForChannel(new ByteArrayInputStream(xml.getBytes()), "HUAWEI"));
        // A channel that is not listed gives the empty string, not null.
        assertEquals("", ProfileXmlParser.getMd5ForChannel(new ByteArrayInputStream(xml.getBytes()), "oppo"));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // 1.10 ranks above 1.2 because parts compare as numbers (10 > 2). Missing parts count as
        // zero, so 1.0.0 equals 1, and the non-numeric x compares equal to 0.
        assertTrue(UrlBuilder.compareVersions("1.10", "1.2") > 0);
        assertTrue(UrlBuilder.compareVersions("2", "2.0.1") < 0);
        assertEquals(0, UrlBuilder.compareVersions("1.0.0", "1"));
        assertEquals(0, UrlBuilder.compareVersions("1.x", "1.0"));
    }
}
